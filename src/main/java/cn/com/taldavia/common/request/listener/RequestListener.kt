package cn.com.taldavia.common.request.listener

/**
 * Receives the start, completion and error events of a request; each callback gets the HttpRequest
 * it concerns. HttpClient calls these on its worker thread.
 */
interface RequestListener {

    /**
     *
     * 请求开始回调
     * @param request
     *            HttpRequest
     */
    fun startRequest(request: HttpRequest)

    /**
     * 响应读取进度回调, 0..100; only called when the response length is known
     */
    fun requestProgress(request: HttpRequest, progress: Int) {
    }

    /**
     *
     * 请求完成后回调
     *
     * @param request
     *            请求
     * @param response
     *            响应
     */
    fun requestFinish(request: HttpRequest, response: HttpResponse?)

    /**
     *
     * 请求发生错误后回调
     * @param request
     *            请求
     * @param e
     *            请求错误信息的异常
     */
    fun requestError(request: HttpRequest, e: Exception?)
}
