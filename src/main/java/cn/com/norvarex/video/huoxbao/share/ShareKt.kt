/*
 * Sends WeChat login and share requests through the shared mWxApi instance. shareWebPage builds a
 * web page or mini-program message on a background coroutine, sends it, then runs the caller's
 * success callback on the UI thread. The platform string decides both the message type and the
 * scene. The constants are the platform keys checked by SharePlatforms and the values placed in
 * auth and transaction fields.
 */
@file:JvmName("ShareKt")

package cn.com.norvarex.video.huoxbao.share

import cn.com.norvarex.video.huoxbao.NorvarexApp
import cn.com.norvarex.video.huoxbao.data.ShareData
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.CoroutineStart
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch

internal const val SHARE_TYPE_WEB = "com.videopls.android.share.TYPE_WEB"
internal const val SHARE_WECHAT = "com.videopls.android.share.PLATFORM_WECHAT"
internal const val SHARE_WECHAT_MIN = "com.videopls.android.share.PLATFORM_WECHAT_MIN"
internal const val SHARE_WECHAT_MOMENTS = "com.videopls.android.share.PLATFORM_WECHAT_MOMENTS"
internal const val WX_REQUEST_SCOPE = "snsapi_userinfo"
internal const val WX_REQUEST_STATE = "wechat_sdk_demo_test"
internal const val WX_TRANSACTION_WEB = "webpage"
internal const val WX_TRANSACTION_MIN = "miniProgram"

/**
 * True only when the SDK reports the WeChat app as installed on the device.
 */
internal fun checkPlatformValid(): Boolean {
    return NorvarexApp.mWxApi.isWXAppInstalled
}

/**
 * Asks WeChat for authorization with the userinfo scope; sendReq only dispatches the request, so
 * no result comes back from this call.
 */
internal fun loginToWx() {
    val req = SendAuth.Req()
    req.scope = WX_REQUEST_SCOPE
    req.state = WX_REQUEST_STATE
    NorvarexApp.mWxApi.sendReq(req)
}

/**
 * Returns at once, because the work runs in coroutines; a caller-supplied byte array is used as
 * the thumbnail only in the mini-program branch.
 */
internal fun shareWebPage(
    @SharePlatforms
    platform: String,
    data: ShareData?,
    success: (() -> Unit)? = null,
    byte: ByteArray? = null
) {
    // Null data ends the call with nothing sent, and success is never invoked.
    data ?: return

    // Runs the success callback on the UI thread once the request has been sent
    val successJob = launch(UI, CoroutineStart.LAZY) {
        success?.invoke()
    }

    // Thumbnail conversion and sending run off the main thread on CommonPool.
    launch(CommonPool) {
        // SHARE_WECHAT and SHARE_WECHAT_MOMENTS send a web page; every other string,
        // SHARE_WECHAT_MIN included, falls through to the mini-program branch.
        when (platform) {
            SHARE_WECHAT, SHARE_WECHAT_MOMENTS -> {
                // Without a thumbnail nothing is sent; success still runs so the caller's loading
                // dialog closes.
                val thumb = transformThumb(data.preview, false) ?: run { successJob.start(); return@launch }
                val webpage = WXWebpageObject().apply {
                    webpageUrl = data.url
                }
                val message = WXMediaMessage(webpage).apply {
                    title = data.title
                    description = data.description
                    thumbData = thumb
                }
                val req = SendMessageToWX.Req().apply {
                    transaction = buildTransaction(WX_TRANSACTION_WEB)
                    this.message = message
                    // SHARE_WECHAT goes to a chat session; SHARE_WECHAT_MOMENTS goes to the
                    // Moments timeline.
                    scene = if (platform == SHARE_WECHAT) SendMessageToWX.Req.WXSceneSession else SendMessageToWX.Req.WXSceneTimeline
                }
                NorvarexApp.mWxApi.sendReq(req)
                // join starts the lazy job and waits for it, so success runs only after sendReq
                // has returned.
                successJob.join()
            }

            else -> {
                // Caller bytes take precedence over converting data.preview; if both are null,
                // success still starts and nothing is sent.
                val thumb = byte ?: transformThumb(data.preview) ?: run { successJob.start(); return@launch }

                val sharePath = data.sharePath
                // Only this exact path takes two arguments: id "7" and inviteCode "ab" give
                // "pages/video?id=7&inviteId=ab". Any other path is formatted with inviteCode
                // alone.
                val path = when (sharePath) {
                    "pages/video?id=%s&inviteId=%s" -> String.format(sharePath, data.id, data.inviteCode)
                    else -> String.format(sharePath, data.inviteCode)
                }
                val mini = WXMiniProgramObject().apply {
                    webpageUrl = "https://open.weixin.qq.com"
                    miniprogramType = getMinType()
                    userName = "gh_placeholder"
                    this.path = path
                    withShareTicket = true
                }
                val message = WXMediaMessage(mini).apply {
                    this.title = data.title
                    description = data.description
                    thumbData = thumb
                }
                val req = SendMessageToWX.Req().apply {
                    transaction = buildTransaction(WX_TRANSACTION_MIN)
                    this.message = message
                    // Mini-program cards always go to a chat session, whatever the platform.
                    scene = SendMessageToWX.Req.WXSceneSession
                }
                NorvarexApp.mWxApi.sendReq(req)
                successJob.join()
            }
        }
    }
}
