package cn.com.taldavia.common.request;

import java.util.Map;

/**
 * GET request to the app's API; a single map argument is the params, with two maps the first is
 * the headers.
 */
public class ApiRequest extends HttpRequests {

    protected ApiRequest(Method method, String url, Map<String, String> headers, Map<String, String> params) {
        super(method, url, headers, params);
    }

    public static ApiRequest create(String url) {
        return new ApiRequest(Method.GET, url, null, null);
    }

    public static ApiRequest create(String url, Map<String, String> params) {
        return new ApiRequest(Method.GET, url, null, params);
    }

    public static ApiRequest create(String url, Map<String, String> headers, Map<String, String> params) {
        return new ApiRequest(Method.GET, url, headers, params);
    }
}
