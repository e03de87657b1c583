/*
 * Gson model of one banner's url, width and height, each nullable, so a missing key reads as null.
 */
package cn.com.norvarex.video.huoxbao.data

import com.google.gson.annotations.SerializedName

data class HomeBannerDataList(
        @SerializedName("height")
        val height: Int?,
        @SerializedName("url")
        val url: String?,
        @SerializedName("width")
        val width: Int?
)
