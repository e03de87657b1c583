package cn.com.norvarex.video.huoxbao.provider

import cn.com.taldavia.common.request.listener.HttpRequest

/**
 * Every callback defaults to a no-op, so hooks left unset are silently skipped.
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
