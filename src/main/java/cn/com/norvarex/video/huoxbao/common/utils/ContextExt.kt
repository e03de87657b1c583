/*
 * Context helpers that read colors, drawables and theme attributes through the support library.
 * They also measure the action bar height and window size in pixels.
 */
package cn.com.norvarex.video.huoxbao.common.utils

import android.content.Context
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.support.annotation.AttrRes
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.util.TypedValue
import android.view.WindowManager

inline fun Context.color(@ColorRes res: Int): Int = ContextCompat.getColor(this, res)

inline fun Context.drawable(@DrawableRes res: Int): Drawable? = ContextCompat.getDrawable(this, res)

inline fun Context.drawableViaAttrs(@AttrRes attrRes: Int): Drawable {
    // Only one attribute is requested, so index 0 is the only slot, and the array is recycled
    // right after that read.
    val a = obtainStyledAttributes(intArrayOf(attrRes))
    val drawable = a.getDrawable(0)
    a.recycle()
    return drawable
}

fun Context.actionBarSize(): Int {
    val tv = TypedValue()
    theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)
    // The resolved complex dimension is converted to whole pixels with the current display
    // metrics.
    return TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)
}

fun Context.getWindowSize(): Point {
    val point = Point()
    val windowManager = this.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
    // When no WindowManager is available the returned point stays at (0, 0).
    windowManager?.defaultDisplay?.getSize(point)
    return point
}
