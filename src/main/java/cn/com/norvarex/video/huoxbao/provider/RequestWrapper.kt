/*
 * Wraps HttpClient in a small builder DSL: http creates a RequestWrapper, lets the caller set the
 * request, target class and callbacks, then enqueues it. executeEnqueueRequest maps
 * RequestListener events onto the wrapper's lambdas and logs each request and response. A response
 * body is parsed with gson into clazz and passed to finish, or passed raw to finishWithString when
 * no object results. Parse failures go to error. One process-wide handler set through
 * registerGlobalErrHandler sees errors before callers do.
 */
package cn.com.norvarex.video.huoxbao.provider

import cn.com.taldavia.common.request.listener.HttpRequest
import cn.com.taldavia.common.request.HttpClient
import cn.com.taldavia.common.log.Logger
import cn.com.taldavia.common.request.listener.HttpResponse
import cn.com.taldavia.common.request.listener.RequestListener
import cn.com.norvarex.video.huoxbao.util.gson

/**
 * Holds the settings for one request; every callback defaults to a no-op, so callers set only the
 * ones they need.
 */
class RequestWrapper<T> {
    var clazz: Class<T>? = null
    var request: HttpRequest? = null
    var requestProgress: ((HttpRequest, progress: Int) -> Unit)? = null
    var finish: (data: T) -> Unit = {}
    var finishWithString: (data: String) -> Unit = {}
    var error: (ex: Exception?) -> Unit = {}
    var startRequest: (HttpRequest?) -> Unit = {}
}

private const val TAG = "RequestWrapper"

/**
 * Shared by all requests; each registerGlobalErrHandler call replaces the previous handler.
 */
private var globalRespErrHandler: ((Exception) -> Boolean)? = null

fun <T> http(init: RequestWrapper<T>.() -> Unit) {
    RequestWrapper<T>().apply {
        init()
        // Without a request nothing is enqueued and no callback fires.
        if (request != null) {
            executeEnqueueRequest(this)
        }
    }
}

fun registerGlobalErrHandler(block: (Exception) -> Boolean) {
    globalRespErrHandler = block
}


private fun <T> executeEnqueueRequest(wrapper: RequestWrapper<T>) {
    HttpClient.getInstance().enqueue(wrapper.request, object : RequestListener {
        override fun startRequest(request: HttpRequest) {
            wrapper.startRequest(request)

            Logger.debug(TAG, "\n>>>>> Send request [${request.method.name}] [ ${request.url} ]\n" +
                    (request.params?.let {
                        val params = assembleParamsChain(it)
                        if (params.isNotEmpty()) {
                            "\nParams: $params"
                        } else {
                            ""
                        }
                    } ?: "") +
                    (request.headers?.let {
                        if (it.isEmpty()) {
                            ""
                        } else {
                            "\nHeaders: $it"
                        }
                    } ?: ""))
        }

        override fun requestProgress(request: HttpRequest, progress: Int) {
            // 进度由外层处理
            wrapper.requestProgress?.invoke(request, progress)
        }

        override fun requestError(request: HttpRequest, e: Exception?) {
            Logger.error(TAG, "\n!!! Request Err: ${e?.message}", e)
            // 全局处理异常，globalRespErrHandler返回true表示已处理，向外层传null
            if (e != null && globalRespErrHandler?.invoke(e) == true) {
                wrapper.error(null)
            } else {
                wrapper.error(e)
            }
        }

        override fun requestFinish(request: HttpRequest, response: HttpResponse?) {
            val result = response?.result

            Logger.debug(TAG, "\n<<<<< Request [${request.method.name}] [ ${request.url} ]" +
                    (response?.responseHeaders?.let {
                        if (it.isEmpty()) {
                            ""
                        } else {
                            "\n-> Headers: $it"
                        }
                    } ?: "") + "\n============\n$result"
            )

            if (result != null) {
                try {
                    // 解析返回结果
                    val json = wrapper.clazz?.let {
                        gson.fromJson(result, it)
                    }
                    // json is null when clazz is unset or when gson returns null for the body, for
                    // example an empty string. In those cases the raw text goes to
                    // finishWithString.
                    if (json == null) {
                        wrapper.finishWithString(result)
                    } else {
                        wrapper.finish(json)
                    }
                } catch (e: Exception) {
                    // finish and finishWithString run inside the try, so an exception thrown by
                    // those callbacks is also routed to error.
                    wrapper.error(e)
                }
            }
        }
    })
}

/**
 * Joins the params as k=v pairs with '&' between them, in map iteration order and without
 * encoding, for the log line. For example, {a=1, b=2} gives "a=1&b=2".
 */
private fun assembleParamsChain(params: Map<String, String>): String {
    if (params.isEmpty()) return ""

    return StringBuilder().apply {
        for ((k, v) in params) {
            // length is the builder's own length, so '&' is placed before every pair except the
            // first.
            if (length > 0) {
                append('&')
            }
            append("$k=$v")
        }
    }.toString()
}
