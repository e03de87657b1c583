package cn.com.taldavia.common.utils;

import cn.com.taldavia.common.util.NorvarexMD5Util;

public final class Digests {

    private Digests() {
    }

    /**
     * MD5 hex of text; null for null text.
     */
    public static String digest(String text) {
        return text == null ? null : NorvarexMD5Util.MD5(text);
    }
}
