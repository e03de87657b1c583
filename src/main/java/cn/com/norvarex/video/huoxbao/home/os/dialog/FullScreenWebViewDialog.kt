package cn.com.norvarex.video.huoxbao.home.os.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import cn.com.norvarex.video.huoxbao.R

/**
 * Full-screen dialog showing one web page, with a close button in the top corner. Each dialog is
 * used once: its WebView is destroyed when it closes.
 */
@SuppressLint("SetJavaScriptEnabled")
class FullScreenWebViewDialog private constructor(context: Context) :
        Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {

    private val webView: WebView = WebView(context)
    private var destroyed = false

    init {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.setBackgroundColor(Color.WHITE)
        webView.webViewClient = WebViewClient()

        val root = FrameLayout(context)
        root.addView(webView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val buttonSize = (48 * context.resources.displayMetrics.density).toInt()
        val close = ImageView(context).apply {
            setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
            scaleType = ImageView.ScaleType.CENTER
            contentDescription = context.getString(R.string.close)
            setOnClickListener { dismiss() }
        }
        root.addView(close, FrameLayout.LayoutParams(buttonSize, buttonSize, Gravity.TOP or Gravity.END))
        setContentView(root)
    }

    /**
     * Loads url and shows the dialog if it is not showing yet.
     */
    fun loadUrl(url: String) {
        if (destroyed) return
        webView.loadUrl(url)
        if (!isShowing) show()
    }

    override fun onStop() {
        super.onStop()
        if (!destroyed) {
            destroyed = true
            webView.stopLoading()
            (webView.parent as? ViewGroup)?.removeView(webView)
            webView.destroy()
        }
    }

    companion object {
        /**
         * A new dialog for the given (activity) context.
         */
        @JvmStatic
        fun getInstance(context: Context): FullScreenWebViewDialog = FullScreenWebViewDialog(context)
    }
}
