/*
 * Names cache files by digesting only the last path segment without its query, so
 * "a/x/clip.mp4?t=1" and "b/clip.mp4" share one file.
 */
@file:JvmName("VideoCachesKt")

package cn.com.norvarex.video.huoxbao.common.utils.video

import cn.com.taldavia.common.utils.Digests
import cn.com.taldavia.common.log.Logger

fun getVideoUrlDigest(url: String): String? = Digests.digest(url.substringAfterLast("/").substringBefore("?"))


fun genCacheFileName(url: String?): String {
    if (url.isNullOrEmpty()) {
        // Null or empty URLs give an empty name.
        return ""
    }
    val newUrl = getVideoUrlDigest(url!!)
    Logger.debug("video sourceUrl newUrl: $newUrl")
    return newUrl ?: url
}
