/*
 * Lazily builds one HttpProxyCacheServer on the first read of proxy. It caches video under
 * video_cache in the app cache directory, keeps at most 20 files, and names them with
 * genCacheFileName.
 */
package cn.com.norvarex.video.huoxbao.common.utils.video

import cn.com.norvarex.video.huoxbao.NorvarexApp

import cn.com.taldavia.common.util.StorageUtil

import com.danikula.videocache.HttpProxyCacheServer
import com.danikula.videocache.file.FileNameGenerator

import java.io.File

/**
 * video caches util
 */
object VideoCaches {

    private var proxyCacheServer: HttpProxyCacheServer? = null

    val proxy: HttpProxyCacheServer
        get() {
            proxyCacheServer?.let { return it }
            val context = NorvarexApp.mApplication
            val builder = HttpProxyCacheServer.Builder(context)
            proxyCacheServer = builder.fileNameGenerator(FileNameGenerator { genCacheFileName(it) })
                    .cacheDirectory(File(StorageUtil.getCacheDirectory(context, true), "video_cache"))
                    .maxCacheFilesCount(20)
                    .build()
            // The server was assigned just above, so the non-null assertion holds on this path.
            return proxyCacheServer!!
        }

    fun shutdownProxy() {
        proxyCacheServer?.shutdown()
        // The next access builds a new server.
        proxyCacheServer = null
    }
}
