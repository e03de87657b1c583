/*
 * Debug helper tools: a saved environment choice, an environment switch dialog, a multi-tap unlock
 * for views, and window layout params for the float button. The dialog writes the saved value on a
 * switch, and prepareDebugOptions reads it back to restore NetworkConfig. initDebugHelperAssistant
 * builds the float view and hands it to BuoyLifecycleMonitor, which then follows foreground
 * changes.
 */
package cn.com.norvarex.video.huoxbao.common.debug

import android.app.AlertDialog
import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import cn.com.taldavia.common.config.NetworkConfig
import cn.com.taldavia.common.log.Logger
import cn.com.taldavia.common.util.SdkVersion
import cn.com.norvarex.video.huoxbao.NorvarexApp
import cn.com.norvarex.video.huoxbao.VideoActivityLifecycleCallback
import cn.com.norvarex.video.huoxbao.app.event.LogoutEvent
import cn.com.norvarex.video.huoxbao.app.event.sendWithEventBus
import cn.com.norvarex.video.huoxbao.common.debug.adapter.EnvSelectionAdapter
import cn.com.norvarex.video.huoxbao.common.debug.view.DebugFloatView
import cn.com.norvarex.video.huoxbao.common.utils.Preference
import cn.com.norvarex.video.huoxbao.util.LoginUtil
import cn.com.norvarex.video.huoxbao.util.common.fromDp
import cn.com.norvarex.video.huoxbao.util.toast

/**
 * Set to true whenever a debug float view is created, here or in BuoyLifecycleMonitor.
 */
var debugHelperInitialized = false

/**
 * Holds the environmentValue of the last chosen environment; the default -1 makes
 * prepareDebugOptions keep the current environment.
 */
private var debugStatCached: Int by Preference("video_leopard_eggs", "debug_stat", -1)

/**
 * 初始化debug助手
 */
fun initDebugHelperAssistant(context: Context): Unit = try {
    // Any exception while creating or attaching the view is swallowed, so the caller continues
    // without the float button.
    performShowBuoyButton(context) {
        BuoyLifecycleMonitor.attach(this)
    }
} catch (ignore: Exception) {
}

/**
 * debug模式选择环境
 *
 * 切换成功可以设置[Preference]
 */
fun showEnvSelectDialog(context: Context, callback: (NetworkConfig.StatusType) -> Unit) {
    EnvSelectionAdapter().let { adapter ->
        AlertDialog.Builder(context).setTitle("切换环境")
            .setNegativeButton(
                "Cancel"
            ) { dialog, _ -> dialog.dismiss() }
            .setAdapter(adapter) { dialog, index ->
                adapter.getEnvironment(index)?.let {

                    // Picking the environment already in use skips the logout and the callback.
                    if (it == NetworkConfig.getEnvironment()) return@let

                    // set environment
                    NetworkConfig.setEnvironment(it)

                    // set cache
                    debugStatCached = it.environmentValue

                    // Every real switch logs out and posts LogoutEvent before the callback runs.
                    LoginUtil.logout()
                    LogoutEvent().sendWithEventBus(false)

                    // Logging is enabled only for non-release environments, and only if the Logger
                    // has not been initialized yet.
                    if (!Logger.isInitialized()) {
                        Logger.enabled = NetworkConfig.isRelease().not()
                    }

                    callback.invoke(it)
                } ?: dialog.dismiss()
            }
            .setCancelable(true)
            .show()
    }
}


fun prepareDebugOptions() {
    // Maps the saved value back, so a saved 2 restores PREVIEW; -1 or any unknown value keeps the
    // current environment.
    debugStatCached.let {
        when (it) {
            1 -> NetworkConfig.StatusType.DEBUG
            2 -> NetworkConfig.StatusType.PREVIEW
            3 -> NetworkConfig.StatusType.RELEASE
            else -> NetworkConfig.getEnvironment()
        }
    }.let {

        // setEnvironment is only called when the restored value differs.
        if (NetworkConfig.getEnvironment() != it) {
            NetworkConfig.setEnvironment(it)
        }
    }
}

/**
 * 点击debug操作
 *
 * @param total 进行回调的调用次数
 * @param tips 切换显示的文本
 * @param callback 当达到[total]时 进行回调
 */
fun View.clickDebug(total: Int, tips: String, callback: (View) -> Unit) {
    // State lives in this anonymous listener, so each clickDebug call starts a new counter for the
    // view.
    setOnClickListener(object : View.OnClickListener {

        // 点击次数
        var checkTimes = 0
        // 是否已经调度
        var disposed = false

        // Message 0 restarts a 400 ms timer and message 1 clears the count, so taps must come less
        // than 400 ms apart to add up.
        val handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message?) {
                super.handleMessage(msg)
                when (msg?.what) {
                    0 -> {
                        removeMessages(1)
                        sendEmptyMessageDelayed(1, 400)
                    }
                    1 -> checkTimes = 0
                }
            }
        }

        override fun onClick(v: View?) {

            // Once the target is reached the listener stays inert; only a new clickDebug call
            // rearms it.
            if (disposed) return

            v?.let {
                checkTimes += 1

                // 触发一个delay 如果400ms内 又触发了一次点击 作废当前delay
                handler.sendEmptyMessage(0)

                // Example: with total 5, tap three toasts that 2 steps remain, and the fifth tap
                // sets disposed, runs the callback and toasts the done text.
                disposed = checkTimes >= total

                if (disposed) {
                    callback.invoke(it)
                    toast { this.setText("已$tips") }
                } else toast { this.setText("还差 ${total - checkTimes} 步$tips") }
            }
        }
    })
}

/**
 * Built once on first use, so the size and offset come from whichever context is available then.
 */
val buoyAttrs by lazy {
    // Running inside BuoyLifecycleMonitor triggers its init and event registration; the window
    // type is TYPE_APPLICATION_PANEL from O upward, otherwise TYPE_PHONE.
    BuoyLifecycleMonitor.run {
        WindowManager.LayoutParams(
            if (SdkVersion.
                    isAtLeast(
                        Build.VERSION_CODES.O
                    )
            ) WindowManager.LayoutParams.TYPE_APPLICATION_PANEL
            else WindowManager.LayoutParams.TYPE_PHONE
        )
    }.apply {

        // Falls back to the application context when no activity is on top.
        val context = VideoActivityLifecycleCallback.topActivityInstance() ?: run {
            NorvarexApp.mApplication.applicationContext
        }

        // The button is a 48 dp square, pinned to the top end and pushed 64 dp down.
        val size = context.fromDp(48f)
        this.height = size
        this.width = size
        this.gravity = Gravity.END or Gravity.TOP
        this.y = context.fromDp(64f)
        this.format = PixelFormat.RGBA_8888
        // Not focusable, so key input keeps going to the window below.
        flags =
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
    }
}

/**
 * Creates the view, marks the helper as initialized, then runs block on it; the view is only shown
 * if block shows it.
 */
private fun performShowBuoyButton(context: Context, block: DebugFloatView.() -> Unit) {
    DebugFloatView(context).apply {
        debugHelperInitialized = true
        block.invoke(this)
    }
}
