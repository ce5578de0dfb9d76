/*
 * Turns bytes into hex text with two digits per byte, lowercase by default; null gives an empty
 * string.
 */
package com.zentalia.lpvr.utils;

/** Bytes as hex text. */
public class HexUtil {
    public static String encodeHexStr(byte[] data) {
        return encodeHexStr(data, true);
    }

    public static String encodeHexStr(byte[] data, boolean toLowerCase) {
        char[] digits = (toLowerCase ? "0123456789abcdef" : "0123456789ABCDEF").toCharArray();
        StringBuilder hex = new StringBuilder();
        for (byte b : data == null ? new byte[0] : data) {
            // The masks drop sign extension, so byte -1 (0xFF) becomes "ff".
            hex.append(digits[(b >> 4) & 0xF]).append(digits[b & 0xF]);
        }
        return hex.toString();
    }
}
