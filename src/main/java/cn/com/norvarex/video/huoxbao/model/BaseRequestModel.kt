/*
 * Debounces requests. Each start() call removes any pending message and posts a new one 600 ms
 * later, so a burst of calls runs handleRequest once. isHandling then blocks further runs until a
 * subclass clears it.
 */
package cn.com.norvarex.video.huoxbao.model

import android.os.Handler
import android.os.Message
import cn.com.taldavia.common.request.RequestManager
import cn.com.taldavia.common.request.listener.HttpRequest

private const val HANDLE_REQUEST = 0
/*handler 避免6不必要的重复发生*/
abstract class BaseRequestModel {
    var isHandling = false
    var mCurrentRequest: HttpRequest? = null
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            // Nothing in this class resets isHandling. A subclass must set it back to false, or
            // every later start is ignored.
            if (msg?.what == HANDLE_REQUEST && !isHandling) {
                isHandling = true
                handleRequest()
            }
        }

    }

    protected abstract fun handleRequest()
    fun start() {
        handler.removeMessages(HANDLE_REQUEST)
        val msg = Message.obtain()
        msg.what = HANDLE_REQUEST
        handler.sendMessageDelayed(msg, 600)
    }

    open fun onDestroy() {
        // Clears the pending debounce message first, so a queued handleRequest cannot fire after
        // teardown.
        handler.removeCallbacksAndMessages(null)
        RequestManager.cancel(mCurrentRequest)
    }
}
