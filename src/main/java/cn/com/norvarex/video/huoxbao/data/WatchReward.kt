package cn.com.norvarex.video.huoxbao.data

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Describe: 看视频奖励
 */
@Keep
data class WatchReward(
    @SerializedName("data")
    val data: WatchRewardData?,
    @SerializedName("message")
    val message: String?,
    @SerializedName("status")
    val status: Int?
)
