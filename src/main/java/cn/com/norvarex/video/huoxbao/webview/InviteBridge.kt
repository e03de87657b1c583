/*
 * Exposes one JavaScript-callable method that directly runs the supplied invite lambda.
 */
package cn.com.norvarex.video.huoxbao.webview

import android.webkit.JavascriptInterface

class InviteBridge(val invite: () -> Unit) {

    @JavascriptInterface
    fun inviteNow() {
        invite()
    }
}
