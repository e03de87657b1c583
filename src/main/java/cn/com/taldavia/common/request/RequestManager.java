package cn.com.taldavia.common.request;

import cn.com.taldavia.common.request.listener.HttpRequest;
import cn.com.taldavia.common.request.listener.RequestListener;

/**
 * Starts requests through HttpClient and cancels them.
 */
public final class RequestManager {

    private static final RequestManager INSTANCE = new RequestManager();

    private RequestManager() {
    }

    public static RequestManager getInstance() {
        return INSTANCE;
    }

    /**
     * The listener may be null when the caller does not need the answer.
     */
    public void startRequest(HttpRequest request, RequestListener listener) {
        HttpClient.getInstance().enqueue(request, listener);
    }

    /**
     * Null-safe; a cancelled request gets no further callbacks.
     */
    public static void cancel(HttpRequest request) {
        if (request != null) {
            request.cancel();
        }
    }
}
