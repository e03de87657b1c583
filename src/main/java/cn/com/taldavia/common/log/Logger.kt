package cn.com.taldavia.common.log

import android.util.Log

/**
 * Process-wide logger over android.util.Log. Nothing is printed while [enabled] is false.
 * [isInitialized] tells whether [enabled] has been set explicitly since start-up.
 */
object Logger {

    private const val DEFAULT_TAG = "Taldavia"

    private var initialized = false

    @JvmStatic
    var enabled: Boolean = true
        set(value) {
            field = value
            initialized = true
        }

    @JvmStatic
    fun isInitialized(): Boolean = initialized

    @JvmStatic
    fun log(msg: String?) = print(Log.INFO, DEFAULT_TAG, msg, null)

    @JvmStatic
    fun log(tag: String?, msg: String?) = print(Log.INFO, tag, msg, null)

    @JvmStatic
    fun log(msg: String?, tr: Throwable?) = print(Log.INFO, DEFAULT_TAG, msg, tr)

    @JvmStatic
    fun debug(msg: String?) = print(Log.DEBUG, DEFAULT_TAG, msg, null)

    @JvmStatic
    fun debug(tag: String?, msg: String?) = print(Log.DEBUG, tag, msg, null)

    @JvmStatic
    fun warn(tag: String?, msg: String?) = print(Log.WARN, tag, msg, null)

    @JvmStatic
    fun error(msg: String?) = print(Log.ERROR, DEFAULT_TAG, msg, null)

    /**
     * The first argument is the tag when called with a class name, or the message when called
     * with an exception's message; either way it is printed with the stack trace.
     */
    @JvmStatic
    fun error(tag: String?, tr: Throwable?) = print(Log.ERROR, DEFAULT_TAG, tag, tr)

    @JvmStatic
    fun error(tag: String?, msg: String?, tr: Throwable?) = print(Log.ERROR, tag, msg, tr)

    private fun print(priority: Int, tag: String?, msg: String?, tr: Throwable?) {
        if (!enabled) return
        val text = if (tr == null) msg.toString() else msg.toString() + '\n' + Log.getStackTraceString(tr)
        Log.println(priority, if (tag.isNullOrEmpty()) DEFAULT_TAG else tag, text)
    }
}
