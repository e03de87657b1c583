/*
 * Shows an agreement web page inside the activity, using the Tencent smtt web view in place of the
 * platform one. The page address comes from the "show_url" extra through extraDelegate, with a
 * fixed page as the default, and "show_title" decides whether the toolbar shows. init sets up the
 * toolbar, then builds the web view, moves the layout's horizontal progress bar into it and adds
 * it to the container. A chrome client drives that bar until loading ends. onDestroy hands the web
 * view to releaseWebView.
 */
package cn.com.norvarex.video.huoxbao.user

import android.support.v7.widget.Toolbar
import android.widget.FrameLayout
import android.widget.ProgressBar

import cn.com.norvarex.video.huoxbao.R
import cn.com.norvarex.video.huoxbao.common.base.BaseActivity
import cn.com.norvarex.video.huoxbao.util.visible
import cn.com.norvarex.video.huoxbao.util.delegate.extraDelegate
import cn.com.norvarex.video.huoxbao.util.widget.createWebView
import cn.com.norvarex.video.huoxbao.util.widget.initDefault
import cn.com.norvarex.video.huoxbao.util.widget.releaseWebView

import com.jalnedor.core.extension.kotlin.android.removeFromParent
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView

/**
 *@title 协议页面
 */
class AgreementActivity : BaseActivity() {
    /**
     * Stays null until initWebView runs from init; onDestroy passes whatever it holds to
     * releaseWebView.
     */
    private var mWebView: WebView? = null
    private val mUrl by extraDelegate("show_url", "https://activity.app.example/online/agreement.html")
    private val mNeedShowToolBar by extraDelegate("show_title", true)


    override fun getLayoutId() = R.layout.activity_agreement

    override fun init() {
        // When the caller passes false under "show_title", the toolbar is hidden but still set up
        // with the agreement title.
        findViewById<Toolbar>(R.id.app_toolbar).initDefault(R.string.label_agreement).visible(mNeedShowToolBar)
        initWebView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The web view is released after the base class has finished its own teardown.
        releaseWebView(mWebView)
    }

    private fun initWebView() {
        mWebView = createWebView(this).apply {
            // 将进度条移到网页视图中显示
            this@AgreementActivity.findViewById<ProgressBar>(R.id.progress_horiz).run {
                // A view can have only one parent, so the bar must leave its layout parent first;
                // otherwise addView would throw IllegalStateException.
                removeFromParent()
                this@apply.addView(this)
            }
            webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    // Below 100 the bar follows load progress. At 100 it is taken off the web
                    // view, so a later load (a followed link) finds no bar.
                    if (newProgress < 100) {
                        // Once the bar has been removed at 100 it is no longer in the window, so
                        // this lookup gives null and the safe call skips the update.
                        this@AgreementActivity.findViewById<ProgressBar>(R.id.progress_horiz)?.progress = newProgress
                    } else {
                        mWebView?.removeView(this@AgreementActivity.findViewById<ProgressBar>(R.id.progress_horiz))
                    }
                }
            }
            // The web view fills the container in both directions.
            this@AgreementActivity.findViewById<FrameLayout>(R.id.fl_web_container).addView(this, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            // The load starts only after the chrome client is set and the view is attached, so the
            // first progress callbacks reach the bar.
            loadUrl(mUrl)
        }
    }
}
