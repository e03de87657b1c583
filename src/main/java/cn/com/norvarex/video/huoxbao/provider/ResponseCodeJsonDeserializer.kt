/*
 * Turns a JSON object into a ResponseCode by reading only its data, status and msg keys and
 * skipping any other key. Each key overwrites a local value, and the three values are combined
 * once the loop ends.
 */
package cn.com.norvarex.video.huoxbao.provider

import cn.com.taldavia.common.log.Logger
import cn.com.norvarex.video.huoxbao.data.ResponseCode
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class ResponseCodeJsonDeserializer : JsonDeserializer<ResponseCode> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): ResponseCode {
        var msg: String? = null
        // Keys absent from the JSON keep these defaults: status 0, msg null and an empty data map.
        var status = 0
        var data = mutableMapOf<String, String>()
        // A null json returns the defaults, but a root that is not an object makes asJsonObject
        // throw.
        json?.asJsonObject?.entrySet()?.forEach {
            it?.let {
                when (it.key ?: return@let) {
                    "data" -> {
                        // "data" must be an object of primitive values; a nested object or array
                        // value makes asString throw. A null data, or a null value, is left out.
                        if (it.value.isJsonObject) it.value.asJsonObject.entrySet().forEach { entry ->
                            if (!entry.value.isJsonNull) data[entry.key] = entry.value.asString
                        }
                    }
                    "status" -> {
                        // A number, or a numeric string such as "200", gives 200, while text like
                        // "ok" makes asInt throw.
                        status = it.value.asInt
                    }
                    "msg" -> {
                        msg = if (it.value.isJsonNull) null else it.value.asString
                    }
                }
            }
        }

        Logger.log("asString : $data")
        return ResponseCode(data, status, msg)

    }
}
