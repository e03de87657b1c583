/*
 * Hashes text with MessageDigest MD5 and formats the 16-byte digest as hex.
 */
package cn.com.taldavia.common.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class NorvarexMD5Util {

    private NorvarexMD5Util() {
    }

    /**
     * MD5 of the UTF-8 bytes of text, as 32 lower-case hex digits.
     */
    public static String MD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // The mask drops sign extension, so byte -1 (0xFF) gives "f" then "f".
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Wrapped unchecked so callers handle no checked exception.
            throw new IllegalStateException(e);
        }
    }
}
