/*
 * View helpers for visibility, touch hit-testing and getting a fragment's root view.
 */
package cn.com.norvarex.video.huoxbao.util

import android.support.v4.app.Fragment
import android.view.MotionEvent
import android.view.View

fun View.visible(visible: Boolean = true) {
    // Passing false gives INVISIBLE, not GONE, so the view keeps its layout space.
    visibility = if (visible) View.VISIBLE else View.INVISIBLE
}

fun View.gone() {
    if (visibility == View.GONE && !isShown) return
    visibility = View.GONE

}

fun View.inVisible() {
    if (visibility == View.INVISIBLE) return
    visibility = View.INVISIBLE
}

fun View?.isVisible(): Boolean {
    // Returns true when the view is shown on screen, or when its own flag is VISIBLE even if a
    // parent hides it.
    return this != null && (this.isShown || this.visibility == View.VISIBLE)
}

fun View.isTouchInView(event: MotionEvent): Boolean {
    val location = intArrayOf(0, 0)
    this.getLocationInWindow(location)
    val x = location[0]
    val y = location[1]
    val bottom = y + this.height
    val right = x + this.width
    // Bounds are exclusive. For a 100x50 view at (10,20) in window coordinates, x must lie
    // strictly between 10 and 110, and y strictly between 20 and 70.
    return event.x > x && event.x < right && event.y > y && event.y < bottom
}

/**
 * The fragment's root view; throws when it has none yet (before onCreateView or after
 * onDestroyView).
 */
fun Fragment.requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")
