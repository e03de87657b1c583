package cn.com.taldavia.common.exception;

/**
 * A request that reached the server but got a status outside 2xx. The message is the response
 * body (the server's JSON error); the status is kept in {@link #getCode()}.
 */
public class RequestException extends Exception {

    private final int code;

    public RequestException(int code, String body) {
        super(body);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
