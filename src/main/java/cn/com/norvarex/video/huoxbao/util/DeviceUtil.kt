package cn.com.norvarex.video.huoxbao.util

import android.app.Activity
import android.util.DisplayMetrics

/**
 * Reads the default display's metrics and returns its density in dpi.
 */
fun Activity.printDensityDpi(): Int {
    val dm = DisplayMetrics()
    windowManager.defaultDisplay.getMetrics(dm)
    return dm.densityDpi
}
