/*
 * Sets a toast's text to the decimal form of total, so 30 shows as "30".
 */
package cn.com.norvarex.video.huoxbao.home

import cn.com.norvarex.video.huoxbao.util.ToastWrapper

class ShareSuccessToast(private val total: Int) : (ToastWrapper) -> Unit {
    override fun invoke(toast: ToastWrapper) {
        toast.setText("$total")
    }
}
