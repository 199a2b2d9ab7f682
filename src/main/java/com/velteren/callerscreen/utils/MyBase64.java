package com.velteren.callerscreen.utils;

import android.util.Base64;

/**
 * Standard Base64 (RFC 4648 alphabet with '=' padding, no line breaks) under HappyBase64.
 */
public class MyBase64 {

    public static String encodeBytes(byte[] source) {
        return Base64.encodeToString(source, Base64.NO_WRAP);
    }

    /**
     * Throws IllegalArgumentException for text that is not Base64.
     */
    public static byte[] decode(String s) {
        return Base64.decode(s, Base64.DEFAULT);
    }
}
