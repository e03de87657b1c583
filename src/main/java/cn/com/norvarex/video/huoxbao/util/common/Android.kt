/*
 * Android extensions: one renders a nullable Bundle as an indented key/value string, the other
 * converts dp to whole pixels.
 */
package cn.com.norvarex.video.huoxbao.util.common

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.util.TypedValue

fun Bundle?.printPretty(): String {
    // A null Bundle yields an empty string, not the "Empty Bundle" text.
    this?:return ""
    if (this.isEmpty) return "Empty Bundle @$this"
    val builder = StringBuilder("Bundle@$this {")
    this.keySet().forEach {
        builder.append("\n\t[ $it ] : ${this[it]}")
    }
    builder.append("\n}")
    return builder.toString()
}

fun Context?.fromDp(dip: Float): Int {
    // Without a context, the system display metrics are used.
    val res = this?.resources ?: Resources.getSystem()
    // toInt() truncates, so 1.5dp at density 1.0 gives 1, not 2.
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, res.displayMetrics).toInt()
}
