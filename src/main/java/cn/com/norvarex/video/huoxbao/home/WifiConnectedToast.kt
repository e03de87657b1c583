/*
 * Fills a toast from the is_wifi string resource rather than from literal text.
 */
package cn.com.norvarex.video.huoxbao.home

import cn.com.norvarex.video.huoxbao.util.ToastWrapper

object WifiConnectedToast : (ToastWrapper) -> Unit {
    override fun invoke(toast: ToastWrapper) {
        toast.setRes(cn.com.norvarex.video.huoxbao.R.string.is_wifi)
    }
}
