/*
 * Gson model of a play record: nullable user, time and source strings bound to JSON keys of the
 * same names.
 */
package cn.com.norvarex.video.huoxbao.provider

import com.google.gson.annotations.SerializedName

data class VideoPlayData(
    @SerializedName("user") val user: String?,
    @SerializedName("time") val time: String?,
    @SerializedName("source") val source: String?
)
