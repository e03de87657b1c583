/*
 * Wraps a response: a nullable CopyData payload with a status and message.
 */
package cn.com.norvarex.video.huoxbao.data

import android.support.annotation.Keep

@Keep
data class CopywritingData(
        val data: CopyData?,
        val status: Int,
        val message: String?
)
