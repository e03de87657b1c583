/*
 * Pairs an integer count with a nullable list of video items.
 */
package cn.com.norvarex.video.huoxbao.data

import android.support.annotation.Keep

@Keep
data class VideoDataList(
        val count: Int,
        val list: List<VideoDataListItem>?
)
