/*
 * Receives WeChat SDK callbacks: onCreate hands the launching intent to the shared API object,
 * which reports back through onReq or onResp on this activity. A successful login authorization
 * response without a transaction trades its code for an access token over HTTP. It then posts the
 * token data as an event on the event bus and closes. Any other non-null response, failed or not,
 * closes the activity at once. The activity shows fullscreen, without an action bar.
 */
package cn.com.norvarex.video.huoxbao.wxapi

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.WindowManager
import cn.com.taldavia.common.log.Logger
import cn.com.taldavia.common.request.HttpRequests
import cn.com.norvarex.video.huoxbao.NorvarexApp
import cn.com.norvarex.video.huoxbao.app.event.WXAuthEvent
import cn.com.norvarex.video.huoxbao.app.event.sendWithEventBus
import cn.com.norvarex.video.huoxbao.provider.http
import cn.com.norvarex.video.huoxbao.share.WXAccessData
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * <p>
 * 微信回调类
 * <p>
 * <p>
 */
class WXEntryActivity : AppCompatActivity(), IWXAPIEventHandler {

    override fun onReq(baseReq: BaseReq?) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // Passing this activity as the handler is what routes the SDK's result into onResp below.
        NorvarexApp.mWxApi.handleIntent(intent, this)
    }

    override fun onResp(resp: BaseResp?) {
        // A null response returns without calling finish, so the activity stays open.
        if (resp == null) {
            return
        }
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            finish()
            return
        }
        when (resp) {
            is SendAuth.Resp -> {
                // Only an auth response with a null or empty transaction starts the token request;
                // one carrying a transaction falls through to finish.
                if (resp.transaction.isNullOrEmpty()) {
                    getAccessToken(resp.code)
                    // Returning here skips finish, so the activity lives until the request's
                    // finish or error callback closes it.
                    return
                }
            }
        }
        finish()
    }


    private fun getAccessToken(code: String) {
        http<WXAccessData> {
            clazz = WXAccessData::class.java
            request = HttpRequests.create("https://api.weixin.qq.com/sns/oauth2/access_token", mutableMapOf(
                    "appid" to "YOUR_WX_APP_ID",
                    "secret" to "YOUR_WX_APP_SECRET",
                    "code" to code,
                    "grant_type" to "authorization_code"
            ))
            // Both callbacks do nothing once the activity is already finishing; a null result is
            // logged but posts no event.
            finish = {
                if (!isFinishing) {
                    Logger.log("get_wx_access_token finish $it")
                    if (it != null) {
                        WXAuthEvent(it).sendWithEventBus()
                    }
                    finish()
                }
                Unit
            }
            error = {
                if (!isFinishing) {
                    Logger.log("get_wx_access_token error $it")
                    finish()
                }
            }
        }
    }
}
