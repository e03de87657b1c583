/*
 * Finds the app's video_cache folder and deletes the partial download files left inside it.
 */
package cn.com.norvarex.video.huoxbao.util

import cn.com.taldavia.common.util.StorageUtil
import cn.com.norvarex.video.huoxbao.NorvarexApp
import java.io.File

fun deleteUselessFile() {
    val cacheDir = StorageUtil.getCacheDirectory(NorvarexApp.mApplication, true)
    val cacheDirectory = NorvarexApp.mApplication.cacheDir.absolutePath

    // When StorageUtil returns the internal cache dir, that path is used; otherwise the path
    // StorageUtil returned is used as the parent.
    val videoCacheFile = if (cacheDir?.absolutePath == cacheDirectory) {
        cacheDirectory + File.separator + "video_cache"
    } else {
        cacheDir?.absolutePath + File.separator + "video_cache"
    }

    deleteCache(videoCacheFile)
}


// Removes unfinished downloads (files whose extension after the first dot is "download")
private fun deleteCache(path: String) {
    // listFiles gives null for a missing path or a non-directory, so nothing is deleted then.
    File(path).listFiles()?.let { cacheDir ->
        cacheDir.forEach { file ->
            if (file.name.substringAfter(".") == "download") {
                // For example, "abc.download" is deleted but "abc.mp4.download" is kept, because
                // its text after the first dot is "mp4.download".
                file.delete()
            }
        }
    }

}
