/*
 * The start's device plays WeChat, which is not on this machine: a Robolectric shadow of the served
 * WeChat SDK's API object, standing in for only the members the app calls that would talk to the
 * WeChat app. WeChat counts as installed until removed; as the SDK does, a request is refused when WeChat
 * is not installed or the request's own checkArgs() fails; one sent is printed and answered as WeChat
 * answers it (an auth code for SendAuth, ERR_OK for a share), through the app's own WXEntryActivity.
 */
package stubs.device

import android.content.Intent
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(className = "com.tencent.mm.opensdk.openapi.BaseWXApiImplV10")
class ShadowWeChat {
    companion object {
        /** The WeChat user who signs in; the server's stand-in gives each user one openid. */
        @JvmStatic var user = "wechat"
        /** Whether this phone has WeChat (the start: -Dwechat.installed=false for a phone without it, or `wechat install|remove`). */
        @JvmStatic var installed = System.getProperty("wechat.installed") != "false"
        private var codes = 0
        /** The answers on their way, under the number their intent carries (as WeChat's answer travels in its intent). */
        private val pending = HashMap<Int, BaseResp>()
        private var answers = 0
        /** What the app sent, newest last: the lines printed on the console. */
        @JvmStatic val sent = ArrayList<String>()
    }

    @Implementation
    fun registerApp(appId: String?): Boolean = true

    @Implementation
    fun isWXAppInstalled(): Boolean = installed

    @Implementation
    fun sendReq(req: BaseReq): Boolean {
        if (!installed || !req.checkArgs()) return false
        val resp: BaseResp = when (req) {
            is SendAuth.Req -> SendAuth.Resp().apply {
                code = "$user-${++codes}"; state = req.state
                log("SendAuth scope=${req.scope} state=${req.state} -> code $code")
            }
            is SendMessageToWX.Req -> SendMessageToWX.Resp().apply {
                val m = req.message
                val o = m.mediaObject
                val target = when (o) {
                    is WXMiniProgramObject -> "mini-program page=${o.path} type=${o.miniprogramType} webpageUrl=${o.webpageUrl}"
                    is WXWebpageObject -> "web page url=${o.webpageUrl}"
                    else -> o?.javaClass?.simpleName ?: "-"
                }
                val scene = if (req.scene == SendMessageToWX.Req.WXSceneTimeline) "Moments" else "friend"
                log("share to $scene: $target title=\"${m.title}\" description=\"${m.description}\" thumbnail=${m.thumbData?.size ?: 0} bytes -> ERR_OK")
            }
            else -> return false
        }
        resp.errCode = BaseResp.ErrCode.ERR_OK
        resp.transaction = req.transaction
        pending[++answers] = resp
        val app = RuntimeEnvironment.getApplication()
        app.startActivity(Intent().setClassName(app.packageName, app.packageName + ".wxapi.WXEntryActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("stub.wechat.answer", answers))
        return true
    }

    @Implementation
    fun handleIntent(intent: Intent?, handler: IWXAPIEventHandler?): Boolean {
        val resp = pending.remove(intent?.getIntExtra("stub.wechat.answer", 0)) ?: return false
        handler?.onResp(resp)
        return true
    }

    private fun log(line: String) {
        sent.add(line)
        println("[wechat] $line")
    }
}
