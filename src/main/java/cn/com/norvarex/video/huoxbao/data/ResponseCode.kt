/*
 * Status, message and a string map; Gson builds it through ResponseCodeJsonDeserializer rather
 * than its default field mapping.
 */
package cn.com.norvarex.video.huoxbao.data

import android.support.annotation.Keep
import cn.com.norvarex.video.huoxbao.provider.ResponseCodeJsonDeserializer
import com.google.gson.annotations.JsonAdapter

@Keep
@JsonAdapter(ResponseCodeJsonDeserializer::class)
data class ResponseCode(
    val codeData: Map<String, String>?,
    val status: Int,
    val msg: String?
)
