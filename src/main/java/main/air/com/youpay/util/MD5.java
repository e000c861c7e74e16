/*
 * Hashes the UTF-8 bytes of the text with MD5 and returns the 16-byte digest as 32 lowercase hex
 * digits.
 */
package main.air.com.youpay.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /**
     * @return 小写32位十六进制MD5
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask stops negative bytes from sign-extending, and %02x pads to two digits,
                // so 0x0a gives "0a".
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is unchecked.
            throw new IllegalStateException(e);
        }
    }
}
