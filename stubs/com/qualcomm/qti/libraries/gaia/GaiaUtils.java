// Stand-in for the Qualcomm GAIA library's GaiaUtils (not served by any registry).
package com.qualcomm.qti.libraries.gaia;

public class GaiaUtils {
    /**
     * Reads length (at most 4) bytes from offset as one unsigned number, most significant byte
     * first, or least significant first when reverse is set.
     */
    public static int extractIntFromByteArray(byte[] source, int offset, int length, boolean reverse) {
        if (length < 0 || length > 4) {
            throw new IllegalArgumentException("length must be 0 to 4, was " + length);
        }
        int result = 0;
        for (int i = 0; i < length; i++) {
            int b = source[reverse ? offset + length - 1 - i : offset + i] & 0xFF;
            result = (result << 8) | b;
        }
        return result;
    }
}
