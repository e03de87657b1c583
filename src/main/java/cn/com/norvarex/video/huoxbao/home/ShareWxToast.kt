/*
 * Fills a toast from the share_wx_not_unavailable string resource rather than from literal text.
 */
package cn.com.norvarex.video.huoxbao.home

import cn.com.norvarex.video.huoxbao.util.ToastWrapper

object ShareWxToast : (ToastWrapper) -> Unit {
    override fun invoke(toast: ToastWrapper) {
        toast.setRes(cn.com.norvarex.video.huoxbao.R.string.share_wx_not_unavailable)
    }
}
