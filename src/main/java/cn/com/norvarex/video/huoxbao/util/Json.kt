/*
 * Converts objects to and from JSON through one shared Gson, with settings given as a
 * JSONConverter builder block.
 */
package cn.com.norvarex.video.huoxbao.util

import cn.com.taldavia.common.util.Base64Util

import com.google.gson.Gson

val gson = Gson()

fun toJson(init: JSONConverter.() -> Unit): String {
    val converter = JSONConverter()
    converter.init()
    converter.target?.let {
        var json = gson.toJson(it)
        // Base64 is applied to the UTF-8 bytes of the JSON text.
        if (converter.encodeBase64) {
            json = Base64Util.encode(json.toByteArray())
        }
        return json
    }

    return ""
}

private inline fun <reified T> fromJson(init: JSONConverter.() -> Unit): T? {
    val converter = JSONConverter()
    converter.init()
    // Returns null both when no json was set and when parsing throws.
    return try {
        converter.json?.let {
            gson.fromJson(it, T::class.java)
        }
    } catch (e: Exception) {
        null
    }
}
