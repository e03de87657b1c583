/*
 * Carries the watch_second value from JSON, or null when it is absent.
 */
package cn.com.norvarex.video.huoxbao.data

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class WatchCondition(
    @SerializedName("watch_second")
    val watchSecond: Int?
)
