/*
 * Decodes a frame from the video at this string's path or URL on CommonPool. It passes the bitmap
 * to an optional callback. A UI coroutine then awaits the same result and shows it in an optional
 * image view.
 */
package cn.com.norvarex.video.huoxbao.util

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.support.annotation.WorkerThread
import cn.com.taldavia.common.image.NorvarexImageView
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.async
import kotlinx.coroutines.experimental.launch

@WorkerThread
fun String.setFirstFrame(imageView: NorvarexImageView? = null, callback: ((bitmap: Bitmap?) -> Unit)? = null) {
    val defer = async(CommonPool) {
        var bitmap: Bitmap? = null
        val media = MediaMetadataRetriever()
        try {
            media.setDataSource(this@setFirstFrame, emptyMap())
            bitmap = media.frameAtTime
        } catch (e: Exception) {
        } finally {
            // Runs in finally so the retriever is released even when setDataSource throws; the
            // bitmap then stays null.
            media.release()
        }
        // The callback runs on the pool thread, not the main thread, and receives null on failure.
        callback?.invoke(bitmap)
        return@async bitmap
    }
    launch(UI) {
        // A null result leaves the image view unchanged.
        defer.await()?.let { imageView?.setImageBitmap(it) }
    }
}
