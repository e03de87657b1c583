/*
 * Creates, loads and tears down WebViews from the com.tencent.smtt SDK. createWebView builds a
 * JavaScript-enabled view that does not cache; loadUrlWithToken appends a time value and the user
 * token to a URL; releaseWebView detaches and destroys a view on the main thread.
 */
package cn.com.norvarex.video.huoxbao.util.widget

import android.content.Context
import android.os.Build
import android.view.ViewGroup

import cn.com.taldavia.common.config.NetworkConfig
import cn.com.taldavia.common.util.DisplayUtils
import cn.com.taldavia.common.util.TimeUtil
import cn.com.norvarex.video.huoxbao.NorvarexApp

import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView

fun createWebView(context: Context?): WebView{
    // A null context falls back to the application object.
    val webView = WebView(context ?: NorvarexApp.mApplication)
    val webSetting = webView.settings
    webSetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
    webSetting.javaScriptEnabled = true
    webSetting.defaultTextEncodingName = "utf-8"
    webSetting.javaScriptCanOpenWindowsAutomatically = true
    webSetting.setNeedInitialFocus(false)
    webSetting.domStorageEnabled = true
    webSetting.javaScriptCanOpenWindowsAutomatically = true
    webSetting.cacheMode = WebSettings.LOAD_NO_CACHE
    webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH)
    webSetting.setSupportZoom(false)
    // Remote content debugging is switched on only in non-release builds on KitKat or later.
    if (!NetworkConfig.isRelease()) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
    }
    return webView
}

fun releaseWebView(webView: WebView?){
    if (null != webView){
        // The tag is cleared at once; the rest of the teardown is posted to the main thread.
        webView.tag = null
        DisplayUtils.runOnMainThread(Runnable {
            webView.loadUrl("about:blank")
            webView.pauseTimers()
            webView.parent?.let {
                (it as ViewGroup).removeView(webView)
            }
            webView.removeAllViews()
            webView.destroy()
        })
        // Debugging is turned off right away, not inside the posted block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false)
        }
    }
}

fun WebView.loadUrlWithToken(url: String){
    // For example, url "u" becomes "u?v=<time value>&token=<token>", with the time taken in whole
    // seconds and cast to Int.
    val targetUrl = String.format(
            "%s?v=%s&token=%s",
            url,
            TimeUtil.toTimestamp((System.currentTimeMillis() / 1000).toInt()),
            NorvarexApp.getUserToken())
    loadUrl(targetUrl)
}
