package cn.com.norvarex.video.huoxbao

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import cn.com.norvarex.video.huoxbao.app.event.FrontStatEvent
import cn.com.norvarex.video.huoxbao.app.event.sendWithEventBus

/**
 * Bound to the main looper, so the counters are read on the same thread that runs the activity
 * lifecycle callbacks.
 */
class LifecycleMonitorHandler : Handler(Looper.getMainLooper()) {
    override fun handleMessage(msg: Message?) {
        msg?.what?.let {
            when (it) {
                // lifecycle analysis message
                ANALYSE_LIFECYCLE_STAT -> {
                    // calculate whether or not the app is in the front or background
                    val now = VideoActivityLifecycleCallback.frontEntities > 0
                    // Logs and posts FrontStatEvent only when the state changes; a repeated check
                    // with the same result does nothing.
                    if (VideoActivityLifecycleCallback.inFront != now) {
                        VideoActivityLifecycleCallback.inFront = now
                        Log.i(appName(), "App stay in the ${if (now) "前台" else "后台"} now >>>")
                        sendWithEventBus(FrontStatEvent(now))
                    }
                }
            }
        }
    }
}
