/*
 * Turns request failures into user-facing toasts. A RequestException's message is parsed as a JSON
 * error body; on the token-expired status the user is logged out, a LogoutEvent is posted and the
 * login screen opened. Other exceptions whose class lies in java.net get a generic network toast.
 */
package cn.com.norvarex.video.huoxbao.util.conn

import android.content.Intent
import cn.com.taldavia.common.exception.RequestException
import cn.com.norvarex.video.huoxbao.R
import cn.com.norvarex.video.huoxbao.NorvarexApp
import cn.com.norvarex.video.huoxbao.VideoActivityLifecycleCallback
import cn.com.norvarex.video.huoxbao.app.event.LogoutEvent
import cn.com.norvarex.video.huoxbao.app.event.sendWithEventBus
import cn.com.norvarex.video.huoxbao.data.RequestErrorData
import cn.com.norvarex.video.huoxbao.util.JSONConverter
import cn.com.norvarex.video.huoxbao.util.LoginUtil
import cn.com.norvarex.video.huoxbao.util.gson
import cn.com.norvarex.video.huoxbao.util.toast

object DefaultRequestErrHandler {
    /**
     * Returns true only for java.net failures; RequestException errors always return false even
     * after showing a toast.
     */
    fun handle(err: Exception): Boolean {
        var isConsumed = false
        when (err) {
            is RequestException -> isConsumed = handleRequestErr(err)
            // network-level failures (java.net.*) get a generic network prompt
            else -> if (err.javaClass.name.startsWith("java.net")) {
                toast { setRes(R.string.prompt_network_sicked) }
                isConsumed = true
            }
        }
        return isConsumed
    }

    /**
     * A null message, or JSON that Gson rejects, leaves err null, so only the default toast below
     * is shown.
     */
    private fun handleRequestErr(requestErr: RequestException?): Boolean {
        val converter = JSONConverter()
        converter.json = requestErr?.message
        var err: RequestErrorData?
        try {
            err = converter.json?.let { gson.fromJson(it, RequestErrorData::class.java) }
        } catch (e: Exception) {
            err = null
        }
        // Logout runs before the event is posted, so subscribers already see the logged-out state.
        if (err?.status == ERR_USER_TOKEN_EXPIRED) {
            LoginUtil.logout()
            LogoutEvent().sendWithEventBus()
            // The top activity is tried first; the application context is the fallback, which is
            // why FLAG_ACTIVITY_NEW_TASK is added.
            val context = VideoActivityLifecycleCallback.topActivityInstance()
                    ?: NorvarexApp.mApplication.applicationContext
            context.startActivity(Intent("com.videopls.video.leopard.action.USER_LOGIN").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
        val msg = err?.error
        // Any error with an empty or missing error text gets the login-invalid prompt, whatever
        // its status.
        toast { if (msg.isNullOrEmpty()) setRes(R.string.prompt_login_invalid) else setText(msg) }
        return false
    }
}
