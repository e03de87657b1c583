/*
 * Error body fields: message and error text, plus a numeric code and status.
 */
package cn.com.norvarex.video.huoxbao.data

import android.support.annotation.Keep

@Keep
data class RequestErrorData(
    val message: String?,
    val code: Int,
    val status: Int,
    val error: String?
)
