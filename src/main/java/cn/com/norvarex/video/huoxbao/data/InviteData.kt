/*
 * Response wrapper holding a status and an optional code and URL pair.
 */
package cn.com.norvarex.video.huoxbao.data

import android.support.annotation.Keep

@Keep
data class InviteData(
    val status: Int,
    val data: Data?
) {
    @Keep
    data class Data(
        val code: String,
        val url: String
    )
}
