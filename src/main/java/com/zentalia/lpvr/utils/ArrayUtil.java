package com.zentalia.lpvr.utils;

import java.util.Arrays;
import java.util.zip.CRC32;

/** Byte array comparisons and checksums of the firmware updates. */
public class ArrayUtil {
    public static boolean isEqual(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    public static boolean startsWith(byte[] data, byte[] prefix) {
        return data != null && data.length >= prefix.length && Arrays.equals(Arrays.copyOf(data, prefix.length), prefix);
    }

    /** The sum of the first length bytes, unsigned, in a byte. */
    public static byte checkSum(byte[] data, int length) {
        int sum = 0;
        for (int i = 0; i < length; i++) sum += data[i] & 0xFF;
        return (byte) sum;
    }

    public static long crc32(byte[] data, int offset, int length) {
        CRC32 crc = new CRC32();
        crc.update(data, offset, length);
        return crc.getValue();
    }
}
