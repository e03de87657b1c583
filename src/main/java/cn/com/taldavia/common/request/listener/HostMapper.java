package cn.com.taldavia.common.request.listener;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Where requests really go. {@link #hosts} maps a host name to the host that replaces it. When the
 * system property {@value #BASE_URL_PROPERTY} is set (for example "http://127.0.0.1:12345"),
 * {@link #map(String)} replaces every URL's scheme, host and port with it and keeps path and query.
 */
public final class HostMapper {

    public static final String BASE_URL_PROPERTY = "huoxbao.base.url";

    public static final Map<String, Host> hosts = new ConcurrentHashMap<>();

    private HostMapper() {
    }

    public static class Host {
        private final String currentUrl;

        public Host(String currentUrl) {
            this.currentUrl = currentUrl;
        }

        public String getCurrentUrl() {
            return currentUrl;
        }
    }

    /**
     * Returns the URL to open for url: first the host mapping, then the base-URL setting. A URL
     * that cannot be parsed is returned unchanged.
     */
    public static String map(String url) {
        if (url == null || url.isEmpty()) {
            return url;
        }
        try {
            URL parsed = new URL(url);
            String host = parsed.getHost();
            Host mapped = host == null || host.isEmpty() ? null : hosts.get(host);
            if (mapped != null && mapped.getCurrentUrl() != null) {
                url = url.replaceFirst(Pattern.quote(host),
                        Matcher.quoteReplacement(mapped.getCurrentUrl()));
                parsed = new URL(url);
            }
            String base = System.getProperty(BASE_URL_PROPERTY);
            if (base == null || base.isEmpty()) {
                return url;
            }
            while (base.endsWith("/")) {
                base = base.substring(0, base.length() - 1);
            }
            String file = parsed.getFile();
            return base + (file.isEmpty() ? "/" : file);
        } catch (MalformedURLException e) {
            return url;
        }
    }
}
