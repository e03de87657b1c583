/*
 * Unchecked share error carrying a numeric code that defaults to 0, plus an optional message and
 * cause.
 */
package cn.com.norvarex.video.huoxbao.share

class ShareException(msg: String?, val code: Int = 0, cause: Throwable? = null) : RuntimeException(msg, cause)
