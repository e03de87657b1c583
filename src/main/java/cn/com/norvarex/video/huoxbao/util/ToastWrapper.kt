/*
 * Plain mutable holder for a toast's duration, text and drawable resource id.
 */
package cn.com.norvarex.video.huoxbao.util

import android.support.annotation.DrawableRes

class ToastWrapper {



    var duration: Int = 0

    /**
     * Renames the generated setter so that on the JVM it does not clash with the explicit setText
     * below, which has the same signature.
     */
    @set:JvmName("assignText")
    var text: String? = null

    fun setText(value: String?) {
        text = value
    }

    @DrawableRes
    @set:JvmName("assignRes")
    var res: Int = -1

    fun setRes(value: Int) {
        res = value
    }

}
