/*
 * Gson wrapper for the channel array under the JSON key list.
 */
package cn.com.norvarex.video.huoxbao.data

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ChannelDataList(@SerializedName("list") val list: List<ChannelData>?)
