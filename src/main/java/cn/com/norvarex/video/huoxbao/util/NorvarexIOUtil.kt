/*
 * Closes any nullable Closeable; an exception thrown by close is logged instead of being rethrown.
 */
package cn.com.norvarex.video.huoxbao.util

import cn.com.taldavia.common.log.Logger
import java.io.Closeable

fun Closeable?.closeQuietly() {
    try {
        this?.close()
    } catch (e: Exception) {
        Logger.log("close io error : ${e.message}")
    }
}
