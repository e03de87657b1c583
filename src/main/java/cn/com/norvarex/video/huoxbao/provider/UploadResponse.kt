/*
 * Adapts an upload's status code and body text to HttpResult; only getResult and getHttpCode carry
 * data, while stream, length and headers are empty.
 */
package cn.com.norvarex.video.huoxbao.provider

import cn.com.taldavia.common.request.listener.HttpResult
import java.io.InputStream
import java.net.HttpURLConnection

class UploadResponse(private val responseCode: Int, private val responseResult: String) : HttpResult {

    override fun getResult(): String {
        return responseResult
    }

    /**
     * Any code from 200 through 299 inclusive counts as success.
     */
    override fun isSuccess(): Boolean {
        return HttpURLConnection.HTTP_OK <= responseCode && 299 >= responseCode
    }

    override fun getHttpCode(): Int {
        return responseCode
    }

    override fun getByteStream(): InputStream? {
        return null
    }

    override fun getContentLength(): Long {
        return 0
    }

    override fun getResponseHeaders(): Map<String, List<String>>? {
        return null
    }

}
