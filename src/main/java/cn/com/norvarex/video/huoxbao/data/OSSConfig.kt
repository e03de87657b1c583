/*
 * Pairs a status and message with an optional OSSData payload.
 */
package cn.com.norvarex.video.huoxbao.data

import android.support.annotation.Keep

@Keep
data class OSSConfig(val data: OSSData?, val status: Int, val message: String?)
