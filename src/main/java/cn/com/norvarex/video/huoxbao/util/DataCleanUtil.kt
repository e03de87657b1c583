package cn.com.norvarex.video.huoxbao.util

import android.content.Context
import java.io.File

object DataCleanUtil {
    /**
     * Empties the app's internal and external cache directories (images, videos, downloads).
     */
    fun cleanApplicationData(context: Context) {
        deleteChildren(context.cacheDir)
        deleteChildren(context.externalCacheDir)
    }

    private fun deleteChildren(dir: File?) {
        dir?.listFiles()?.forEach { it.deleteRecursively() }
    }
}
