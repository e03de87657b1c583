/*
 * Gson-mapped tracking payload with one nullable field serialized as user.
 */
package cn.com.norvarex.video.huoxbao.provider

import com.google.gson.annotations.SerializedName

data class CommonTrackData(
        @SerializedName("user") val user: String?
)
