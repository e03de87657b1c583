/*
 * Blurs a bitmap by copying its pixels into an int array, averaging every channel along each row
 * and then along each column, and building a new ARGB_8888 bitmap from the result. The blur
 * extension uses one ImageBlurrer for a single call and destroys it afterwards.
 */
package cn.com.norvarex.video.huoxbao.util

import android.content.Context
import android.graphics.Bitmap

fun Bitmap.blur(context: Context, radius: Float = 25F): Bitmap {
    val b = ImageBlurrer(context, this)
    val result = b.blurBitmap(radius)
    b.destroy()
    return result
}

/**
 * Blurs a copy of the bitmap with a two-pass box blur; the source stays as it is.
 */
class ImageBlurrer(private val context: Context, private var source: Bitmap?) {

    fun blurBitmap(radius: Float): Bitmap {
        val src = source ?: throw IllegalStateException("destroyed")
        val w = src.width
        val h = src.height
        // Only the integer part counts, clamped to 1..25: 0.5 becomes 1, and 40 becomes 25.
        val r = radius.toInt().coerceIn(1, 25)
        val pixels = IntArray(w * h)
        src.getPixels(pixels, 0, w, 0, 0, w, h)
        val tmp = IntArray(w * h)
        boxBlur(pixels, tmp, w, h, r, 1, w)
        // Column pass: h pixels per line, w lines, stepping w down each column, writing back over
        // pixels.
        boxBlur(tmp, pixels, h, w, r, w, 1)
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
    }

    /** Averages each line of [len] pixels (step [step], lines [lineStep] apart) over 2r+1 pixels. */
    private fun boxBlur(from: IntArray, to: IntArray, len: Int, lines: Int, r: Int, step: Int, lineStep: Int) {
        for (line in 0 until lines) {
            val base = line * lineStep
            for (i in 0 until len) {
                var a = 0; var red = 0; var g = 0; var b = 0; var n = 0
                // Edges shrink the window instead of padding it: with r = 2, i = 0 averages only k
                // = 0..2, so n = 3.
                for (k in maxOf(0, i - r)..minOf(len - 1, i + r)) {
                    val c = from[base + k * step]
                    a += c ushr 24; red += (c shr 16) and 0xff; g += (c shr 8) and 0xff; b += c and 0xff; n++
                }
                to[base + i * step] = ((a / n) shl 24) or ((red / n) shl 16) or ((g / n) shl 8) or (b / n)
            }
        }
    }

    fun destroy() {
        source = null
    }
}
