/*
 * Response with a status, a message and nested info, where continue is backticked because it is a
 * Kotlin keyword.
 */
package cn.com.norvarex.video.huoxbao.data

import android.support.annotation.Keep

@Keep
data class CoinRewardStatData(val status: Int, val message: String?, val data: CoinRewardStatInfo?) {

    @Keep
    data class CoinRewardStatInfo(val `continue`: Boolean, val limit: String?)
}
