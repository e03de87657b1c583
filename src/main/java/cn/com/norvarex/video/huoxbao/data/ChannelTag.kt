/*
 * Response envelope for channel data, with a status code, a message and a nested channel list, all
 * nullable.
 */
package cn.com.norvarex.video.huoxbao.data

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ChannelTag(@SerializedName("data") val data: ChannelDataList?,
                      @SerializedName("message") val message: String?,
                      @SerializedName("status") val status: Int?)
