/*
 * Keeps at most one debug float view reference and shows or hides it from foreground-state events
 * delivered on the main thread. Event registration happens in init, so events only arrive once the
 * object is first touched, for example by attach.
 */
package cn.com.norvarex.video.huoxbao.common.debug

import android.annotation.SuppressLint
import cn.com.norvarex.video.huoxbao.VideoActivityLifecycleCallback
import cn.com.norvarex.video.huoxbao.app.event.FrontStatEvent
import cn.com.norvarex.video.huoxbao.app.event.registerEventBus
import cn.com.norvarex.video.huoxbao.common.debug.view.DebugFloatView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Debug 小助手悬浮球可见性懒调度器。
 *
 * 监听 [FrontStatEvent]，前台时按需创建悬浮球并显示，后台时隐藏并释放悬浮球。
 */
object BuoyLifecycleMonitor {

    init {
        registerEventBus(this)
    }

    @SuppressLint("StaticFieldLeak")
    private var debugFloatView: DebugFloatView? = null

    fun attach(view: DebugFloatView) {
        debugFloatView = view
        view.show()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFrontStatChanged(event: FrontStatEvent) {

        if (event.inFront) {
            // 回到前台：悬浮球存在则显示，不存在则按需创建
            debugFloatView?.show() ?: run {

                // With no top activity, nothing is created and the reference stays null until a
                // later foreground event.
                VideoActivityLifecycleCallback.topActivityInstance()?.let { activity ->

                    DebugFloatView(activity).apply {
                        debugHelperInitialized = true
                        attach(this)
                    }
                }
            }
        } else {
            debugFloatView?.hide()
            // Dropping the reference makes the next foreground event build a fresh view.
            debugFloatView = null
        }
    }
}
