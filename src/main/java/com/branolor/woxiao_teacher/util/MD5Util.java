/*
 * Hashes text to a lowercase hexadecimal MD5 string.
 */
package com.branolor.woxiao_teacher.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5加密
 */
public class MD5Util {

    /**
     * 字符串(UTF-8)的MD5, 32位小写十六进制
     */
    public static String stringToMD5(String string) {
        byte[] hash;
        try {
            // Encoding as UTF-8 fixes the input bytes, so the same text hashes the same whatever
            // the device's default charset.
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Both checked failures return an empty string instead of throwing.
            return "";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Masking with 0xff turns the signed byte into 0 to 255, so the byte -1 prints "ff"
            // and 10 prints "0a". The 16 digest bytes give 32 characters.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
