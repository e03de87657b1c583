package cn.com.norvarex.video.huoxbao.util

import android.support.annotation.MainThread
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch

// A drawable resource takes precedence over the text; the toast is shown on the UI thread
fun toast(init: ToastWrapper.() -> Unit): ToastWrapper {
    val toast = ToastWrapper()
    toast.init()
    // -1 means no drawable, so only then is the text tried. A null or empty text shows nothing.
    toast.res.takeIf { it != -1 }?.let { launch(UI) { ToastUtil.showToast(it, toast.duration) } }
            ?: run {
                toast.text?.takeIf { it.isNotEmpty() }?.let { launch(UI) { ToastUtil.showToast(it, toast.duration) } }
            }
    return toast
}

@MainThread
fun shareToast(init: ToastWrapper.() -> Unit): ToastWrapper {
    val toast = ToastWrapper()
    toast.init()
    // This is shown directly rather than through launch(UI), unlike toast().
    toast.text?.let { ToastUtil.showShareToast(it) }
    return toast
}
