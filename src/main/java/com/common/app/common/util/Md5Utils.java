/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as 32 lowercase hex
 * characters.
 */
package com.common.app.common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    public static String md5(String key) {
        MessageDigest mDigest = null;
        try {
            mDigest = MessageDigest.getInstance("MD5");
            mDigest.reset();
            mDigest.update(key.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        assert mDigest != null;
        byte[] digest = mDigest.digest();
        StringBuilder cacheKey = new StringBuilder();
        for (byte b : digest) {
            // Masking turns the signed byte into 0..255, so -1 becomes 255, "ff". Single-digit
            // values get a leading zero, so 10 becomes "0a" and every byte takes two characters.
            int result = b & 0xff;
            if (Integer.toHexString(result).length() == 1) {
                cacheKey.append("0");
                cacheKey.append(Integer.toHexString(result));
            } else {
                cacheKey.append(Integer.toHexString(result));
            }
        }
        return cacheKey.toString().toLowerCase();
    }
}
