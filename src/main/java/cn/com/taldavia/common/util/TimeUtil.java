package cn.com.taldavia.common.util;

public final class TimeUtil {

    private TimeUtil() {
    }

    /**
     * The time value as a decimal stamp, read as unsigned so it is never negative.
     */
    public static String toTimestamp(int time) {
        return Long.toString(time & 0xFFFFFFFFL);
    }
}
