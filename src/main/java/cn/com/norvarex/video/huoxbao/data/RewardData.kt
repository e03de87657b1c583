/*
 * Wraps a nullable RewardDetail with an integer status from a reward response.
 */
package cn.com.norvarex.video.huoxbao.data

import android.support.annotation.Keep

@Keep
data class RewardData(
    val data: RewardDetail?,
    val status: Int
)
