/*
 * Immutable result of one exchange, built by HttpClient with the status code, UTF-8 decoded body
 * and header map; HttpClient hands it to listeners only for 2xx codes.
 */
package cn.com.taldavia.common.request.listener;

import java.util.List;
import java.util.Map;

/**
 * A 2xx answer: the body as text and the response headers.
 */
public class HttpResponse {

    private final int httpCode;
    private final String result;
    /**
     * Keeps the connection's header order; the status line's null key is already removed by
     * HttpClient.
     */
    private final Map<String, List<String>> responseHeaders;

    public HttpResponse(int httpCode, String result, Map<String, List<String>> responseHeaders) {
        this.httpCode = httpCode;
        this.result = result;
        this.responseHeaders = responseHeaders;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public String getResult() {
        return result;
    }

    public Map<String, List<String>> getResponseHeaders() {
        return responseHeaders;
    }
}
