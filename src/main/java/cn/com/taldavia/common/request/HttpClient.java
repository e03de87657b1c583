/*
 * Sends requests through one shared daemon thread pool, one task per request. enqueue filters out
 * null, disabled or cancelled requests, then execute runs on a worker thread. execute calls
 * exchange, which builds the URL or form body, opens the connection through HostMapper.map and
 * reads the body through read with progress reports. execute then turns a non-2xx code into a
 * RequestException. HttpRequests instances attach their live connection so cancel can close it
 * mid-exchange. Every listener callback runs on the worker thread, and a request cancelled by then
 * gets none.
 */
package cn.com.taldavia.common.request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import cn.com.taldavia.common.exception.RequestException;
import cn.com.taldavia.common.request.listener.HostMapper;
import cn.com.taldavia.common.request.listener.HttpRequest;
import cn.com.taldavia.common.request.listener.HttpResponse;
import cn.com.taldavia.common.request.listener.RequestListener;

/**
 * Sends requests with HttpURLConnection, each on a worker thread, and calls the listener on that
 * worker thread: startRequest, then requestFinish with the body for a 2xx status, or requestError
 * with a RequestException (message = error body) for any other status, or with the java.net / IO
 * exception when the exchange fails. URLs pass through HostMapper.map first.
 */
public final class HttpClient {

    /**
     * Used for both the connect and the read timeout, so either phase may take up to 15 seconds.
     */
    private static final int TIMEOUT_MS = 15000;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static volatile HttpClient instance;

    /**
     * A cached pool makes threads on demand and reuses idle ones; daemon threads do not keep the
     * process alive.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "taldavia-http-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    private HttpClient() {
    }

    public static HttpClient getInstance() {
        // Double-checked locking; the volatile field ensures another thread never sees a
        // half-built instance.
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    /**
     * Does nothing for a null, disabled or cancelled request. The listener may be null.
     */
    public void enqueue(final HttpRequest request, final RequestListener listener) {
        if (request == null || !request.isEnabled() || request.isCancelled()) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                execute(request, listener);
            }
        });
    }

    private void execute(HttpRequest request, RequestListener listener) {
        // Checked again here because cancel may run between enqueue and the worker picking up the
        // task.
        if (request.isCancelled()) {
            return;
        }
        if (listener != null) {
            listener.startRequest(request);
        }
        HttpResponse response = null;
        Exception error = null;
        try {
            response = exchange(request, listener);
            // Only 200–299 counts as success; for example, a 404 becomes a RequestException
            // carrying the error body and the response is dropped.
            if (response.getHttpCode() < 200 || response.getHttpCode() > 299) {
                error = new RequestException(response.getHttpCode(), response.getResult());
                response = null;
            }
        } catch (Exception e) {
            error = e;
        }
        // A cancel during the exchange disconnects the socket and makes exchange throw; returning
        // here keeps that exception from reaching the listener.
        if (listener == null || request.isCancelled()) {
            return;
        }
        if (error != null) {
            listener.requestError(request, error);
        } else {
            listener.requestFinish(request, response);
        }
    }

    private HttpResponse exchange(HttpRequest request, RequestListener listener) throws IOException {
        // A null method is sent as GET.
        HttpRequest.Method method = request.getMethod() == null ? HttpRequest.Method.GET : request.getMethod();
        String query = encode(request.getParams());
        String url = request.getUrl();
        if (method == HttpRequest.Method.GET && !query.isEmpty()) {
            url = url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(HostMapper.map(url)).openConnection();
        HttpRequests owner = request instanceof HttpRequests ? (HttpRequests) request : null;
        // When cancel ran before attach, this IOException ends the exchange, and execute drops it
        // because the request is already cancelled.
        if (owner != null && !owner.attach(connection)) {
            throw new IOException("Request cancelled");
        }
        try {
            connection.setRequestMethod(method.name());
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(request.isCacheable());
            connection.setRequestProperty("Accept-Charset", "utf-8");
            Map<String, String> headers = request.getHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    if (header.getKey() != null && header.getValue() != null) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            // POST and PUT send the same encoded params as a form body; fixed-length mode sends
            // Content-Length instead of buffering the body.
            if (method != HttpRequest.Method.GET) {
                byte[] body = query.getBytes(UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            int code = connection.getResponseCode();
            // From 400 up the body is on the error stream, which can be null and then yields an
            // empty result.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String result = in == null ? "" : read(in, connection.getContentLength(), request, listener);
            Map<String, List<String>> responseHeaders = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // HttpURLConnection lists the status line under a null key, which is skipped.
                if (header.getKey() != null) {
                    responseHeaders.put(header.getKey(), header.getValue());
                }
            }
            return new HttpResponse(code, result, responseHeaders);
        } finally {
            // detach runs before disconnect, so a later cancel no longer sees this connection.
            if (owner != null) {
                owner.detach();
            }
            connection.disconnect();
        }
    }

    private String read(InputStream in, int length, HttpRequest request, RequestListener listener)
            throws IOException {
        try {
            // getContentLength is -1 when unknown, so 1024 is the starting capacity then.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(length > 0 ? length : 1024);
            byte[] buffer = new byte[8192];
            int lastProgress = -1;
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
                // Progress is only reported when the length is known, e.g. 8192 of 20000 bytes
                // gives 40; a new value is sent only when the integer percent changes, and
                // Math.min caps it at 100 if more bytes arrive than announced.
                if (length > 0 && listener != null && !request.isCancelled()) {
                    int progress = (int) Math.min(100, bytes.size() * 100L / length);
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        listener.requestProgress(request, progress);
                    }
                }
            }
            return new String(bytes.toByteArray(), UTF_8);
        } finally {
            in.close();
        }
    }

    private static String encode(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Entries with a null key are skipped; a null value still writes "key=", so {x:
                // null} encodes as "x=".
                if (param.getKey() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=');
                if (param.getValue() != null) {
                    sb.append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
            }
        }
        return sb.toString();
    }
}
