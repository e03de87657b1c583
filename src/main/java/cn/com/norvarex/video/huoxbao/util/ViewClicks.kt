/*
 * Debounces clicks. The delay and the last click time are stored as view tags. A click is dropped
 * when it comes less than the delay after the previous click.
 */
package cn.com.norvarex.video.huoxbao.util

import android.view.View

private inline val View.triggerLastTime: Long
    get() = if (getTag(clicksLastTime) != null) getTag(clicksLastTime) as Long else 0L

private inline fun View.setTriggerLastTime(time: Long) = setTag(clicksLastTime, time)

private inline val View.triggerDelay: Long
    get() = if (getTag(clicksDelayTime) != null) getTag(clicksDelayTime) as Long else -1L

private inline fun View.setTriggerDelay(time: Long) = setTag(clicksDelayTime, time)

private inline val View.clickEnable: Boolean
    get() {
        val currentClick = System.currentTimeMillis()
        // Example: with a 600 ms delay and the last click at 1000, a click at 1500 fails because
        // 500 < 600. A first click compares against 0 and passes. An unset delay of -1 lets every
        // click pass.
        val clickEnable = currentClick - triggerLastTime >= triggerDelay
        // Updated even for rejected clicks. With a 600 ms delay and taps every 500 ms, only the
        // first tap fires.
        setTriggerLastTime(currentClick)
        return clickEnable
    }


fun View.onClick(delayed: Long = 600L, block: ((View) -> Unit)) {
    // A delayed value of 0 or less stores nothing, so a fresh view keeps the -1 default and every
    // click passes.
    if (delayed > 0L) {
        setTriggerDelay(delayed)
        setOnClickListener { if (clickEnable) block(it) }
    } else {
        setOnClickListener { if (clickEnable) block(it) }
    }
}

fun View.onClick(listener: View.OnClickListener?) = setOnClickListener(listener)


// Tag keys under which the click delay and the last click time are stored on the view
const val clicksDelayTime = 1123461123
const val clicksLastTime = 1123460103

/**
 * Renamed because the extension onClick(listener) already compiles to a static onClick(View,
 * OnClickListener) with the same JVM signature.
 */
@JvmName("onClickOf")
fun onClick(view: View, listener: View.OnClickListener?) = view.onClick(listener)

@JvmName("onClickOf")
fun onClick(view: View, delayed: Long = 600L, block: ((View) -> Unit)) = view.onClick(delayed, block)
