package cn.com.taldavia.common.request;

import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.com.taldavia.common.request.listener.HttpRequest;

/**
 * Request builder. create makes GET requests, post POST requests and put a PUT request. A single
 * map argument is the params; with two maps the first is the headers.
 */
public class HttpRequests implements HttpRequest {

    private final Method method;
    private final String url;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, String> params = new LinkedHashMap<>();
    private boolean showLoading;
    private boolean authorized;
    private boolean cacheable;
    private volatile boolean enabled = true;
    private volatile boolean cancelled;
    private HttpURLConnection connection;

    protected HttpRequests(Method method, String url, Map<String, String> headers,
                           Map<String, String> params) {
        this.method = method;
        this.url = url;
        if (headers != null) {
            this.headers.putAll(headers);
        }
        if (params != null) {
            this.params.putAll(params);
        }
    }

    public static HttpRequests create(String url) {
        return new HttpRequests(Method.GET, url, null, null);
    }

    public static HttpRequests create(String url, Map<String, String> params) {
        return new HttpRequests(Method.GET, url, null, params);
    }

    public static HttpRequests create(String url, Map<String, String> headers, Map<String, String> params) {
        return new HttpRequests(Method.GET, url, headers, params);
    }

    public static HttpRequests post(String url, Map<String, String> params) {
        return new HttpRequests(Method.POST, url, null, params);
    }

    public static HttpRequests post(String url, Map<String, String> headers, Map<String, String> params) {
        return new HttpRequests(Method.POST, url, headers, params);
    }

    public static HttpRequests put(String url, Map<String, String> headers, Map<String, String> params) {
        return new HttpRequests(Method.PUT, url, headers, params);
    }

    @Override
    public Method getMethod() {
        return method;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Whether the caller shows a loading state for this request; the request itself is unchanged.
     */
    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    /**
     * Marks the request as one that needs the user's token (sent by the caller in its headers).
     */
    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
    }

    /**
     * Lets the connection use the platform HTTP cache (URLConnection.setUseCaches).
     */
    public void setShouldCache(boolean shouldCache) {
        this.cacheable = shouldCache;
    }

    @Override
    public boolean isCacheable() {
        return cacheable;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void cancel() {
        HttpURLConnection running;
        synchronized (this) {
            cancelled = true;
            running = connection;
            connection = null;
        }
        if (running != null) {
            running.disconnect();
        }
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Called by HttpClient around the exchange so cancel can close it. Returns false when the
     * request was cancelled before the connection was attached.
     */
    synchronized boolean attach(HttpURLConnection connection) {
        if (cancelled) {
            return false;
        }
        this.connection = connection;
        return true;
    }

    synchronized void detach() {
        connection = null;
    }
}
