/*
 * Receives calls from JavaScript in a WebView and forwards each one to a JsCallBack. Every method
 * logs the call, then launches a coroutine on the UI dispatcher, so the callback runs on the main
 * thread rather than the WebView's bridge thread. The args strings are ignored except in clickAd,
 * which parses them as BannerData and passes on only its url.
 */
package cn.com.norvarex.video.huoxbao.webview

import android.webkit.JavascriptInterface
import cn.com.taldavia.common.log.Logger
import cn.com.norvarex.video.huoxbao.data.BannerData
import cn.com.norvarex.video.huoxbao.util.JSONConverter
import cn.com.norvarex.video.huoxbao.util.gson
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch

class PersonalBridge(val callback: JsCallBack) {

    @JavascriptInterface
    fun signSuccess(args: String?) {
        Logger.log("JavascriptInterface signSuccess")
        launch(UI) {
            callback.signSuccess()
        }
    }

    @JavascriptInterface
    fun clickAd(args: String?) {
        Logger.log("JavascriptInterface clickAd : $args")
        val converter = JSONConverter()
        converter.json = args
        // Malformed or mismatched JSON becomes null instead of throwing back into the page.
        val data = try {
            converter.json?.let { gson.fromJson<BannerData?>(it, BannerData::class.java) }
        } catch (e: Exception) {
            null
        }
        launch(UI) {
            // Null or unparseable args leave data null, so no callback fires.
            data?.let { callback.clickAd(data.url) }
        }
    }

    @JavascriptInterface
    fun inviteFollowers(args: String?) {
        Logger.log("JavascriptInterface inviteFollowers")
        launch(UI) {
            callback.inviteFollowers()
        }
    }

    @JavascriptInterface
    fun watch(args: String?) {
        Logger.log("JavascriptInterface watch")
        launch(UI) {
            callback.watch()
        }
    }

    @JavascriptInterface
    fun viewMoney(args: String?) {
        Logger.log("JavascriptInterface viewMoney")
        launch(UI) {
            callback.viewMoney()
        }
    }

    @JavascriptInterface
    fun viewFollowers(args: String?) {
        Logger.log("JavascriptInterface viewFollowers")
        launch(UI) {
            callback.viewFollowers()
        }
    }
}
