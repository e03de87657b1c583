/*
 * Small device helpers: one reads the screen density of an Activity's display, and one hides the
 * soft keyboard for a view.
 */
package cn.com.norvarex.video.huoxbao.util

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Fills a new DisplayMetrics from the default display and returns its densityDpi, for example 160
 * on a baseline mdpi screen.
 */
fun Activity.printDensityDpi(): Int {
    val dm = DisplayMetrics()
    windowManager.defaultDisplay.getMetrics(dm)
    return dm.densityDpi
}

object DeviceUtil {
    /**
     * Hides the soft keyboard that the view holds.
     */
    fun closeInputMethod(context: Context?, view: View) {
        (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                ?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
