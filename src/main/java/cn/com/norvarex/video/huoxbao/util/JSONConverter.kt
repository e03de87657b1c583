/*
 * Holds the input and options that toJson and fromJson read.
 */
package cn.com.norvarex.video.huoxbao.util

class JSONConverter {
    var json: String? = null
    var target: Any? = null
    var encodeBase64 = false

}
