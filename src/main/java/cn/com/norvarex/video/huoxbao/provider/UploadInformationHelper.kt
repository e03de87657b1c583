/*
 * Performs a blocking JSON upload over HttpURLConnection. uploadInformation rewrites the URL
 * through parseUrl and HostMapper.map, then sends info.json as the body with fixed headers. It
 * reads the response text and wraps it with the status code in UploadResponse. Any exception is
 * logged and turns into a null result.
 */
package cn.com.norvarex.video.huoxbao.provider

import android.support.annotation.WorkerThread
import android.text.TextUtils
import cn.com.taldavia.common.config.NetworkConfig
import cn.com.taldavia.common.request.listener.HostMapper
import cn.com.taldavia.common.log.Logger
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

const val REQUEST_METHOD_POST = "POST"

const val REQUEST_METHOD_PUT = "PUT"

@Throws(MalformedURLException::class)
private fun parseUrl(url: String): String {
    val Url: String = if (NetworkConfig.getEnvironment().environmentValue == 3) {
        url.replaceFirst("http://".toRegex(), "https://")
    } else {
        url
    }
    val host = URL(Url).host
    if (TextUtils.isEmpty(host)) {
        return Url
    } else {
        // A host listed in HostMapper.hosts has its first occurrence replaced by that entry's
        // currentUrl; unknown hosts pass through unchanged.
        if (HostMapper.hosts.containsKey(host) && host != null) {
            val contains = HostMapper.hosts[host]
            return Url.replaceFirst(host, contains?.currentUrl!!)
        }
        return Url
    }
}

@WorkerThread
fun uploadInformation(url: String, info: UploadInfo, method: String = REQUEST_METHOD_POST): UploadResponse? {
    var connection: HttpURLConnection? = null
    try {
        val uploadUrl = HostMapper.map(parseUrl(url))
        connection = URL(uploadUrl).openConnection() as HttpURLConnection
        connection.doOutput = true
        connection.doInput = true
        connection.requestMethod = method

        // Authorization is set only when the token is non-null and non-empty.
        if (!info.token.isNullOrEmpty()) {
            connection.setRequestProperty("Authorization", info.token);
        }

        connection.setRequestProperty("Accept", "*/*")
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Accept-Charset", "utf-8")
        connection.setRequestProperty("X-Auth-Token", "token")
        connection.setRequestProperty("Connection", "keep-alive")
        connection.readTimeout = 10000
        connection.connectTimeout = 10000
        connection.connect()
        // The body is written as UTF-8, the Kotlin default for toByteArray.
        val out = connection.outputStream
        if (out != null) {
            out.write(info.json.toByteArray())
            out.flush()
            out.close()
        }
        val result = StringBuffer()
        // 读取响应
        var reader: BufferedReader

        // getInputStream throws for error statuses such as 404, so the error stream is read
        // instead to still capture the server's message.
        try {
            reader = BufferedReader(InputStreamReader(connection.inputStream));
        } catch (e: Exception) {
            reader = BufferedReader(InputStreamReader(connection.errorStream));
        }
        // Lines are joined without their line breaks, and reading stops at end of stream or at the
        // first empty line.
        while (true) {
            val receivedStr = reader.readLine()
            if (TextUtils.isEmpty(receivedStr)) {
                break
            } else {
                result.append(String(receivedStr.toByteArray()))
            }
        }
        reader.close()
        connection.disconnect()
        val respCode = connection.responseCode
        val respMsg = result.toString()

        return UploadResponse(respCode, respMsg)

    } catch (e: Exception) {
        Logger.log(e.message, e)
        // Closes the connection's streams too.
        connection?.disconnect()
    }

    return null
}
