/*
 * Receives the page actions that PersonalBridge forwards onto the UI thread.
 */
package cn.com.norvarex.video.huoxbao.webview

interface JsCallBack {

    fun signSuccess()

    fun clickAd(args: String?)

    fun inviteFollowers()

    fun watch()

    fun viewMoney()

    fun viewFollowers()
}
