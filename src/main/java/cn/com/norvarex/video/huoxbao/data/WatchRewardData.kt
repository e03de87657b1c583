/*
 * Holds the data block of a watch-video reward response. Gson maps its snake_case keys onto
 * nullable fields, and condition nests a WatchCondition.
 */
package cn.com.norvarex.video.huoxbao.data

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class WatchRewardData(
    @SerializedName("coin_day_limit")
    val coinDayLimit: Int?,
    @SerializedName("coin_total")
    val coinTotal: Int?,
    @SerializedName("condition")
    val condition: WatchCondition?,
    @SerializedName("remain_times")
    val remainTimes: Int?,
    @SerializedName("total_times")
    val totalTimes: Int?,
    @SerializedName("times")
    val times: Int?
)
