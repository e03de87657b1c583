package cn.com.norvarex.video.huoxbao.data

import android.support.annotation.Keep

/**
 * rate is held as a String; either field may be null.
 */
@Keep
data class Exchange(
    val rate: String?,
    val descript: String?
)
