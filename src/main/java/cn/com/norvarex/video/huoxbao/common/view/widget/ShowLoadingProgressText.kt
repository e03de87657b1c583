/*
 * A function object that sets a fixed message as the text of the ToastWrapper it is given.
 */
package cn.com.norvarex.video.huoxbao.common.view.widget

import cn.com.norvarex.video.huoxbao.util.ToastWrapper

internal object ShowLoadingProgressText : (ToastWrapper) -> Unit  {
    override fun invoke(toast: ToastWrapper) {
        toast.setText("Show loading progress view.")
    }

}
