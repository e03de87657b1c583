/*
 * Wraps an optional VideoDataList together with a message and status code.
 */
package cn.com.norvarex.video.huoxbao.data

import android.support.annotation.Keep

@Keep
data class VideoData(
        val data: VideoDataList?,
        val message: String?,
        val status: Int
)
