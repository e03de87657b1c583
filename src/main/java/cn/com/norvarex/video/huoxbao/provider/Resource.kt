/*
 * Wraps an outcome as a Status plus an optional message and data; the companion factories set the
 * status, and error always leaves data null.
 */
package cn.com.norvarex.video.huoxbao.provider

class Resource<T>(
    val status: Status,
    val msg: String?,
    val data: T?
) {
    companion object{
        fun <T> success(data: T? = null, msg: String? = null): Resource<T> {
            return Resource(Status.SUCCESS, msg, data)
        }

        fun <T> error(msg: String? = null): Resource<T> {
            return Resource(Status.ERROR, msg, null)
        }

        fun <T> loading(data: T? = null): Resource<T> {
            return Resource(Status.LOADING, msg = null, data = data)
        }
    }
}
