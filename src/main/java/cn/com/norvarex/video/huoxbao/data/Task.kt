package cn.com.norvarex.video.huoxbao.data

import android.support.annotation.Keep

/**
 * coin is held as a nullable String, not as a number.
 */
@Keep
data class Task(
        val coin: String?,
        val descript: String?,
        val title: String?
)
