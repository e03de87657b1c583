package cn.com.norvarex.video.huoxbao.util

import android.content.Context
import android.graphics.Bitmap

fun Bitmap.blur(context: Context, radius: Float = 25F): Bitmap {
    val b = ImageBlurrer(context, this)
    val result = b.blurBitmap(radius)
    // A new blurrer is built and destroyed on every call.
    b.destroy()
    return result
}
