/*
 * Turns an image path into a JPEG byte array of at most 32 KB: "http" paths are downloaded and
 * decoded, other paths open an app asset, and failures fall back to a bundled default image. The
 * bitmap may be centre-cropped to 5:4 landscape before the quality loop. Two helpers pick a mini
 * program type and build a time-based transaction string.
 */
package cn.com.norvarex.video.huoxbao.share

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import cn.com.taldavia.common.log.Logger
import cn.com.taldavia.common.config.NetworkConfig
import cn.com.taldavia.common.request.listener.HostMapper
import cn.com.norvarex.video.huoxbao.NorvarexApp

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * Returns the receiver when needCrop is false or the long side already fits.
 */
fun Bitmap.cropBitmap4WX(needCrop: Boolean): Bitmap {
    if (!needCrop) {
        return this
    }

    if (width > height) {
        // Integer division runs first: height 600 gives 600/4*5 = 750, so a 1000x600 image is
        // cropped from x=125 to 750x600.
        val half = height / 4 * 5
        return if (width > half) {
            Bitmap.createBitmap(this, (width - half) / 2, 0, half, height)
        } else {
            this
        }
    } else {
        // Portrait and square images also become landscape: 600x1000 gives 600/5*4 = 480, cropped
        // from y=260 to 600x480.
        val half = width / 5 * 4
        return if (height > half) {
            Bitmap.createBitmap(this, 0, (height - half) / 2, width, half)
        } else {
            this
        }
    }
}

private fun convertImg2Bitmap(path: String?): Bitmap? {
    if (path == null) {
        return null
    }
    var bmp: Bitmap? = null
    var fis: InputStream? = null
    try {
        // The path goes through HostMapper first. An exception while connecting or decoding yields
        // the default image, but a null decode result is returned as null.
        val url = URL(HostMapper.map(path))
        val conn = url.openConnection() as HttpURLConnection
        conn.doInput = true
        conn.connect()
        fis = conn.inputStream
        bmp = try {
            BitmapFactory.decodeStream(conn.inputStream)
        } catch (e: Exception) {
            getDefaultMinBitmap()
        }
    } catch (e: Exception) {
        bmp = getDefaultMinBitmap()
    } finally {
        try {
            fis?.close()
        } catch (e: Exception) {
            Logger.error("close io error : ${e.message}")
        }
    }
    return bmp
}

fun convertImage2Byte(bitmap: Bitmap): ByteArray {
    var options = 100
    var bos = ByteArrayOutputStream()
    bitmap.compress(Bitmap.CompressFormat.JPEG, options, bos)
    // Lower the JPEG quality until the result fits in 32 KB
    while (bos.size().toFloat() / 1024 > 32) {
        bos.reset()
        // Quality steps through 100, 90, ..., 20, 10, then 9 down to 1; past 1 the default image is
        // used instead.
        when {
            options <= 1 -> return convertImage2Byte(getDefaultMinBitmap()).also { bitmap.recycle() }
            options <= 10 -> options--
            options >= 20 -> options -= 10
        }
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, bos)
    }
    // The input bitmap is recycled before returning, so callers must not use it afterwards.
    bitmap.recycle()
    val bt = bos.toByteArray()
    bitmap.recycle()
    try {
        bos.close()
    } catch (e: Exception) {
        Logger.error("close io error : ${e.message}")
    }
    return bt
}

fun getDefaultMinBitmap(fileName: String = "img_share_min_default.png"): Bitmap {
    val ims = NorvarexApp.mApplication.assets.open(fileName)
    val tmp = BitmapFactory.decodeStream(ims)
    try {
        ims.close()
    } catch (e: Exception) {
        Logger.error("close io error : ${e.message}")
    }
    return tmp
}

// WeChat mini program type: 0 for release, 2 for preview
fun getMinType(): Int {
    return if (NetworkConfig.isMinEnabled()) {
        0
    } else {
        2
    }
}


/**
 * A null path or a null decoded bitmap gives null, and "https" paths also match the "http" prefix.
 */
fun transformThumb(path: String?, needCrop: Boolean = true): ByteArray? {
    if (path == null) {
        return null
    }
    val bitmap = if (path.startsWith("http")) {
        convertImg2Bitmap(path)
    } else {
        getDefaultMinBitmap(path)
    }
    bitmap ?: return null
    val tmpImg = bitmap.cropBitmap4WX(needCrop)
    return convertImage2Byte(tmpImg)
}


fun buildTransaction(type: String?): String {
    return if (type == null) {
        // With type "img" the result is "img" followed by the current millis.
        System.currentTimeMillis().toString()
    } else {
        type + System.currentTimeMillis()
    }
}
