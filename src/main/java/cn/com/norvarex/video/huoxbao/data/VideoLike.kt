package cn.com.norvarex.video.huoxbao.data

import android.support.annotation.Keep

/**
 * Describe: 点赞返回体
 */
@Keep
data class VideoLike(
        val status: Int,
        val data: Boolean
)
