/*
 * Shows toasts with custom layouts, one at a time. Each show method cancels the toast held in
 * mToast, builds a new one from the application context, shows it and stores it. The top-level
 * toast builder fills a ToastWrapper through its init block and posts the show to the UI thread.
 * shareToast shows its text at once from the caller's thread.
 */
package cn.com.norvarex.video.huoxbao.util

import android.support.annotation.MainThread
import android.support.annotation.StringRes
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import cn.com.norvarex.video.huoxbao.R
import cn.com.norvarex.video.huoxbao.NorvarexApp

import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch

/**
 * 单例toast显示类
 */
object ToastUtil {

    private var mToast: Toast? = null

    internal fun showToast(str: String, duration: Int) {
        mToast?.cancel()
        mToast = null
        makeToast(str = str, duration = duration).apply {
            show()
            mToast = this
        }
    }

    /**
     * strRes keeps its default of -1 when a plain string is meant, which makes str the message.
     * Because the toast uses a custom view, the layout is inflated without a parent and the text
     * is put into its tv_toast_message view.
     */
    private fun makeToast(@StringRes strRes: Int = -1, str: String = "", duration: Int): Toast {
        val message = if (strRes != -1) {
            NorvarexApp.mApplication.getString(strRes)
        } else {
            str
        }
        val toast = Toast(NorvarexApp.mApplication)
        toast.setGravity(Gravity.CENTER, 0, 0)
        val inflate = LayoutInflater.from(NorvarexApp.mApplication)
            .inflate(R.layout.layout_toast, null) as ViewGroup
        val textView = inflate.findViewById<TextView>(R.id.tv_toast_message)
        textView.text = message
        toast.view = inflate
        toast.duration = duration
        return toast
    }

    internal fun showToast(@StringRes strRes: Int, duration: Int) {
        mToast?.cancel()
        mToast = null
        makeToast(strRes = strRes, duration = duration).apply {
            show()
            mToast = this
        }
    }

    internal fun showShareToast(str: String) {
        mToast?.cancel()
        mToast = null
        makeShareToast(str).apply {
            show()
            mToast = this
        }
    }

    /**
     * The amount is substituted into the share_success_price string. If the inflated root is not a
     * ViewGroup, the view is still shown but without that text. Duration is always LENGTH_SHORT.
     */
    private fun makeShareToast(amount: String): Toast {
        val toast = Toast(NorvarexApp.mApplication)
        val price = NorvarexApp.mApplication.getString(R.string.share_success_price)
        val formatPrice = String.format(price, amount)

        toast.setGravity(Gravity.CENTER, 0, 0)
        val view = LayoutInflater.from(NorvarexApp.mApplication)
            .inflate(R.layout.layout_share_success, null)
        if (view is ViewGroup) {
            view.findViewById<TextView>(R.id.tv_share_price).text = formatPrice
        }
        toast.view = view
        toast.duration = Toast.LENGTH_SHORT
        return toast
    }

}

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
