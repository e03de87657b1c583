package cn.com.taldavia.common.request.listener;

import java.util.Map;

/**
 * A request HttpClient can send. GET params go in the query string; POST and PUT params are sent
 * form-encoded.
 */
public interface HttpRequest {

    enum Method {
        GET,
        POST,
        PUT
    }

    Method getMethod();

    String getUrl();

    Map<String, String> getParams();

    Map<String, String> getHeaders();

    /**
     * A disabled request is not sent.
     */
    boolean isEnabled();

    boolean isCacheable();

    /**
     * After cancel no callback is delivered for this request and a running connection is closed.
     */
    void cancel();

    boolean isCancelled();
}
