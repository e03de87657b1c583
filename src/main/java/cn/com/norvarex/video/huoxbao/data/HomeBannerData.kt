/*
 * Gson model of the home banner reply: one HomeBannerDataList under "data", plus message and
 * status, all nullable.
 */
package cn.com.norvarex.video.huoxbao.data

import android.support.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class HomeBannerData(
        @SerializedName("data")
        val data: HomeBannerDataList?,
        @SerializedName("message")
        val message: String?,
        @SerializedName("status")
        val status: Int?
)
