package cn.com.taldavia.common.request.listener;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * The outcome of a finished exchange, as implemented by the app's upload response.
 */
public interface HttpResult {

    String getResult();

    boolean isSuccess();

    int getHttpCode();

    InputStream getByteStream();

    long getContentLength();

    Map<String, List<String>> getResponseHeaders();
}
