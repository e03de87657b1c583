/*
 * Gson model of one channel, where id, name and tags stay null when the JSON omits them.
 */
package cn.com.norvarex.video.huoxbao.data

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ChannelData(@SerializedName("id") val id: Int?,
                       @SerializedName("name") val name: String?,
                       @SerializedName("tags") val tags: List<String>?)
