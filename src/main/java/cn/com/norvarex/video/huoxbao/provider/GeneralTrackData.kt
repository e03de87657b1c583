/*
 * Gson-mapped tracking payload with nullable user and source fields, serialized under those keys.
 */
package cn.com.norvarex.video.huoxbao.provider

import com.google.gson.annotations.SerializedName

data class GeneralTrackData(
        @SerializedName("user") val user: String?,
        @SerializedName("source") val source: String?
)
