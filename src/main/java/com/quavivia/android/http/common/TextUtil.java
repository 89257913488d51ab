/*
 * Builds request strings: MD5 turns text into a lowercase hex digest of its bytes in the platform
 * default charset, and UrlEncode percent-encodes each argument as UTF-8 before substituting it
 * into a MessageFormat pattern.
 */
package com.quavivia.android.http.common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;

/**
 * <p/>
 * 文本处理工具类
 */
public class TextUtil {

    /**
     * 计算字符串的MD5值(小写十六进制),失败时返回空字符串
     */
    public static String MD5(String val) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            byte[] m = md5.digest(val.getBytes());
            StringBuffer sb = new StringBuffer();
            for (byte b : m) {
                // Masking with 0xFF maps a negative byte to 0..255, e.g. -1 becomes 255 and then
                // "ff".
                int num = b & 0xFF;
                String hex = Integer.toHexString(num);
                if (hex.length() == 1) {
                    // A single hex digit such as "a" for 10 gets a leading 0, so every byte takes
                    // two characters and the digest is always 32 characters long.
                    sb.append(0);
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when the MD5 algorithm is not available.
        return "";
    }

    /**
     * 对参数进行URL编码后填入格式字符串
     */
    public static String UrlEncode(String format, String... params) {
        String[] mParams = new String[params.length];
        try {
            for (int i = 0; i < params.length; i++) {
                // URLEncoder turns a space into "+" and "&" into "%26", so "a b&c" becomes
                // "a+b%26c".
                mParams[i] = URLEncoder.encode(params[i], "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Each encoded value fills the matching {0}, {1} placeholder; MessageFormat treats single
        // quotes in the pattern as quoting.
        return MessageFormat.format(format, mParams);
    }
}
