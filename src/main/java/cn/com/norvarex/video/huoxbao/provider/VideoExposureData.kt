/*
 * Gson model of an exposure record with three nullable strings, each bound to its JSON key by
 * SerializedName.
 */
package cn.com.norvarex.video.huoxbao.provider

import com.google.gson.annotations.SerializedName

data class VideoExposureData(
    @SerializedName("user") val user: String?,
    @SerializedName("ids") val time: String?,
    @SerializedName("source") val source: String?
)
