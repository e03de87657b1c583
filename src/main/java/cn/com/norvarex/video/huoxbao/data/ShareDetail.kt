/*
 * Holds a response's status and message, plus totals, coin and a mutable continue flag.
 */
package cn.com.norvarex.video.huoxbao.data

import android.support.annotation.Keep

@Keep
data class ShareDetail(
        val status: Int,
        val data: Data,
        val message: String
) {

    @Keep
    data class Data(
            val total: Int,
            val coin: Int,
            var `continue`: Boolean
    )

}
