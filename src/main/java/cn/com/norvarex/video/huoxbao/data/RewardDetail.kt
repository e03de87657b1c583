/*
 * Coin and cash counts plus a flag, written in backticks because continue is a Kotlin keyword.
 */
package cn.com.norvarex.video.huoxbao.data

import android.support.annotation.Keep

@Keep
data class RewardDetail(
    val coin: Int,
    val cash: Int,
    val `continue`: Boolean
)
