// Stand-in for AndroidVideoCache's com.danikula.videocache.HttpProxyCacheServer (no registry serves
// the library): a local HTTP proxy on 127.0.0.1 that downloads a source url once into the cache
// directory and serves it (with byte ranges) from the file; cached urls are given as file URIs.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.danikula.videocache.file.FileNameGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves source urls through a local proxy bound to 127.0.0.1. An accept thread hands each
 * connection to a pool of daemon threads, which read the request line and any Range header. The
 * requested file is downloaded into the cache directory if it is missing, and the reply then comes
 * from that file as 200, 206 or 416. getProxyUrl gives a file URI for a url that is already
 * cached, and shutdown stops both the accept loop and the pool.
 */
public class HttpProxyCacheServer {

    private static final String TAG = "HttpProxyCacheServer";
    private static final String TEMP_SUFFIX = ".download";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private final File cacheRoot;
    private final FileNameGenerator fileNameGenerator;
    private final int maxCacheFilesCount;
    private final ServerSocket serverSocket;
    private final int port;
    private final ExecutorService socketProcessor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Map<String, Object> downloadLocks = new HashMap<>();
    private volatile boolean running = true;

    private HttpProxyCacheServer(Builder builder) {
        cacheRoot = builder.cacheRoot;
        fileNameGenerator = builder.fileNameGenerator;
        maxCacheFilesCount = builder.maxCacheFilesCount;
        try {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException("Error starting local proxy server", e);
        }
        port = serverSocket.getLocalPort();
        Thread waitThread = new Thread(new Runnable() {
            @Override
            public void run() {
                waitForRequest();
            }
        }, TAG + "-accept");
        waitThread.setDaemon(true);
        waitThread.start();
    }

    /**
     * A file URI when the url is cached, the proxy URL while the server runs, else the url itself.
     */
    public String getProxyUrl(String url) {
        if (isCached(url)) {
            File file = getCacheFile(url);
            file.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(file).toString();
        }
        if (!running) {
            return url;
        }
        try {
            return "http://127.0.0.1:" + port + "/" + URLEncoder.encode(url, "utf-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isCached(String url) {
        return getCacheFile(url).isFile();
    }

    public void shutdown() {
        running = false;
        try {
            serverSocket.close();
        } catch (IOException e) {
            Log.w(TAG, "Error closing server socket", e);
        }
        socketProcessor.shutdownNow();
    }

    private File getCacheFile(String url) {
        return new File(cacheRoot, fileNameGenerator.generate(url));
    }

    private void waitForRequest() {
        while (running) {
            try {
                final Socket socket = serverSocket.accept();
                socketProcessor.submit(new Runnable() {
                    @Override
                    public void run() {
                        processSocket(socket);
                    }
                });
            } catch (Exception e) {
                if (running) {
                    Log.w(TAG, "Error accepting a request", e);
                }
            }
        }
    }

    private void processSocket(Socket socket) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            String requestLine = reader.readLine();
            String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
            if (parts.length < 2 || parts[1].length() < 2) {
                throw new IOException("Bad request: " + requestLine);
            }
            String url = URLDecoder.decode(parts[1].substring(1), "utf-8");
            String range = null;
            for (String line = reader.readLine(); line != null && !line.isEmpty(); line = reader.readLine()) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Range")) {
                    range = line.substring(colon + 1).trim();
                }
            }
            serve(socket.getOutputStream(), url, range, "HEAD".equals(parts[0]));
        } catch (Exception e) {
            Log.w(TAG, "Error processing request", e);
            try {
                socket.getOutputStream().write(
                        "HTTP/1.1 500 Internal Server Error\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("US-ASCII"));
            } catch (IOException ignored) {
                // the client is gone
            }
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private void serve(OutputStream out, String url, String range, boolean headOnly) throws IOException {
        // fetch downloads the whole source before any header is written, so a client waits for the
        // complete file in this stub; the AndroidVideoCache library instead streams bytes to the
        // client while they are still being cached.
        File file = fetch(url);
        long length = file.length();
        long start = 0;
        long end = length - 1;
        boolean partial = false;
        if (range != null) {
            Matcher m = RANGE.matcher(range);
            if (m.matches()) {
                if (!m.group(1).isEmpty()) {
                    start = Long.parseLong(m.group(1));
                    if (!m.group(2).isEmpty()) {
                        end = Math.min(end, Long.parseLong(m.group(2)));
                    }
                } else if (!m.group(2).isEmpty()) {
                    start = Math.max(0, length - Long.parseLong(m.group(2)));
                }
                partial = true;
            }
        }
        if (partial && start >= length) {
            out.write(("HTTP/1.1 416 Requested Range Not Satisfiable\r\nContent-Range: bytes */" + length
                    + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes("US-ASCII"));
            out.flush();
            return;
        }
        String mime = URLConnection.guessContentTypeFromName(Uri.parse(url).getPath());
        StringBuilder headers = new StringBuilder()
                .append(partial ? "HTTP/1.1 206 PARTIAL CONTENT\r\n" : "HTTP/1.1 200 OK\r\n")
                .append("Accept-Ranges: bytes\r\n")
                .append("Content-Length: ").append(end - start + 1).append("\r\n");
        if (partial) {
            headers.append("Content-Range: bytes ").append(start).append('-').append(end).append('/').append(length).append("\r\n");
        }
        headers.append("Content-Type: ").append(mime != null ? mime : "application/octet-stream").append("\r\n")
                .append("Connection: close\r\n\r\n");
        out.write(headers.toString().getBytes("US-ASCII"));
        if (!headOnly) {
            RandomAccessFile raf = new RandomAccessFile(file, "r");
            try {
                raf.seek(start);
                byte[] buffer = new byte[8192];
                long remaining = end - start + 1;
                while (remaining > 0) {
                    int read = raf.read(buffer, 0, (int) Math.min(buffer.length, remaining));
                    if (read < 0) {
                        break;
                    }
                    out.write(buffer, 0, read);
                    remaining -= read;
                }
            } finally {
                raf.close();
            }
        }
        out.flush();
    }

    /**
     * The cached file of url, downloaded first when missing (one download per url at a time).
     */
    private File fetch(String url) throws IOException {
        Object lock;
        synchronized (downloadLocks) {
            lock = downloadLocks.get(url);
            if (lock == null) {
                lock = new Object();
                downloadLocks.put(url, lock);
            }
        }
        synchronized (lock) {
            File file = getCacheFile(url);
            if (file.isFile()) {
                file.setLastModified(System.currentTimeMillis());
                return file;
            }
            if (!cacheRoot.isDirectory() && !cacheRoot.mkdirs()) {
                throw new IOException("Cannot create cache directory " + cacheRoot);
            }
            File temp = new File(cacheRoot, file.getName() + TEMP_SUFFIX);
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(30000);
                int code = connection.getResponseCode();
                if (code / 100 != 2) {
                    throw new IOException("Source " + url + " answered " + code);
                }
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(temp);
                try {
                    byte[] buffer = new byte[8192];
                    for (int read = in.read(buffer); read >= 0; read = in.read(buffer)) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                    in.close();
                }
            } catch (IOException e) {
                temp.delete();
                throw e;
            } finally {
                connection.disconnect();
            }
            if (!temp.renameTo(file)) {
                temp.delete();
                throw new IOException("Cannot move " + temp + " to " + file);
            }
            trimCache(file);
            return file;
        }
    }

    /**
     * Deletes the least recently used files beyond maxCacheFilesCount, never the one just stored.
     */
    private void trimCache(File keep) {
        File[] files = cacheRoot.listFiles();
        if (files == null) {
            return;
        }
        int count = 0;
        for (File f : files) {
            if (f.isFile() && !f.getName().endsWith(TEMP_SUFFIX)) {
                files[count++] = f;
            }
        }
        File[] cached = Arrays.copyOf(files, count);
        Arrays.sort(cached, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < cached.length && count > maxCacheFilesCount; i++) {
            if (!cached[i].equals(keep) && cached[i].delete()) {
                count--;
            }
        }
    }

    public static final class Builder {

        private File cacheRoot;
        private FileNameGenerator fileNameGenerator;
        /**
         * Unless maxCacheFilesCount is called, this stub never trims the cache, whereas the
         * library's builder limits the cache to 512 MB in total by default.
         */
        private int maxCacheFilesCount = Integer.MAX_VALUE;

        public Builder(Context context) {
            cacheRoot = new File(context.getApplicationContext().getCacheDir(), "video-cache");
            // This generator names a cache file by the bare MD5 hex of the url; the library's
            // default Md5FileNameGenerator also appends the url's file extension, so the same url
            // gets a different file name here.
            fileNameGenerator = new FileNameGenerator() {
                @Override
                public String generate(String url) {
                    try {
                        byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
                        return String.format("%032x", new BigInteger(1, digest));
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            };
        }

        public Builder cacheDirectory(File file) {
            cacheRoot = file;
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator fileNameGenerator) {
            this.fileNameGenerator = fileNameGenerator;
            return this;
        }

        public Builder maxCacheFilesCount(int count) {
            maxCacheFilesCount = count;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
