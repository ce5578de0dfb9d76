/*
 * Static helpers for the firmware packing code: hex text for log strings, zero padding to a 4-byte
 * boundary, array joining, and fixed-width integer and character reads and writes at byte offsets.
 * LittleEndian puts the low byte first, the order the checksum and header encoders in this package
 * use. ByteStrings holds a big-endian short read and one-byte-per-char copying. Apart from
 * toMacAddress, no method checks bounds, so callers must pass offsets and lengths that fit the
 * array.
 */
package app.firmware;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

public class ByteUtils {
    /**
     * Returns the reference unchanged so it can be checked and used in one expression; a null
     * reference throws with the given message.
     */
    public static <T> T requireNotNull(T reference, String errorMessage) {
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
        return reference;
    }

    /**
     * Formats the first length bytes as uppercase hex pairs separated by single spaces, e.g.
     * {0x0A, 0xFF} gives "0A FF". The trailing space is removed by trim, and length 0 gives "".
     * length must not exceed data.length.
     */
    public static String toHexString(byte[] data, int length) {
        final char[] chars = "0123456789ABCDEF".toCharArray();
        StringBuilder d = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Masking with 0xFF before shifting keeps a negative byte from sign-extending, so 0xFF
            // gives index 15 rather than a negative index.
            d.append(chars[(data[i] & 0xFF) >> 4]);
            d.append(chars[(data[i] & 0x0F)]);
            d.append(' ');
        }
        return d.toString().trim().toUpperCase(Locale.US);
    }

    /**
     * Same format as toHexString but covers lenth bytes starting at startPosition, e.g. lenth 2
     * and startPosition 3 print bytes 3 and 4.
     */
    public static String toHexStringRange(byte[] bytes, int lenth, int startPosition) {
        final char[] chars = "0123456789ABCDEF".toCharArray();
        StringBuilder d = new StringBuilder();
        for (int i = startPosition; i < startPosition + lenth; i++) {
            d.append(chars[(bytes[i] & 0xFF) >> 4]);
            d.append(chars[(bytes[i] & 0x0F)]);
            d.append(' ');
        }
        return d.toString().trim().toUpperCase(Locale.US);
    }


    /**
     * NULL位补全，按4字节对齐
     *
     * @param data 补齐的数据
     * @return 补齐NULL位后的数据
     */
    public static byte[] padToWord(byte[] data) {

        // Always returns a new array, even when no padding is needed, so the caller can change the
        // result without touching the input.
        byte[] dst;
        int len = data.length;
        int mod = len & 0x03;
        if (mod != 0) {
            // Rounds up to the next multiple of 4, e.g. length 5 gives mod 1 and newLen 8; the
            // three added bytes stay zero from array creation.
            int newLen = len + 4 - mod;
            dst = new byte[newLen];
            System.arraycopy(data, 0, dst, 0, data.length);

        } else {
            dst = new byte[len];
            System.arraycopy(data, 0, dst, 0, data.length);

        }
        return dst;

    }

    public static byte[] concat(byte[] des, byte[] src) {
        // Result holds des followed by src; either may be empty, but neither may be null.
        byte[] result = new byte[des.length + src.length];
        System.arraycopy(des, 0, result, 0, des.length);
        System.arraycopy(src, 0, result, des.length, src.length);
        return result;
    }

    public static String toMacAddress(byte[] data, int offset) {
        int length = 6;
        // Needs six bytes from offset; when fewer remain the method returns "" rather than
        // throwing.
        if ((offset + length) > data.length) {
            return "";
        }
        final char[] chars = "0123456789ABCDEF".toCharArray();
        StringBuilder d = new StringBuilder();
        for (int i = offset; i < offset + length; i++) {
            d.append(chars[(data[i] & 0xFF) >> 4]);
            d.append(chars[(data[i] & 0x0F)]);
            // The colon is left out after the sixth byte, giving a form such as
            // "01:23:45:67:89:AB".
            if (i != (offset + length - 1)) {
                d.append(':');
            }
        }
        return d.toString().trim().toUpperCase(Locale.US);
    }

    public static class LittleEndian {

        public static int readInt(byte[] data) {
            return readInt(data, 0);
        }

        public static int readInt(byte[] data, int offset) {
            // Byte offset+3 is the most significant, e.g. bytes 01 02 03 04 read as 0x04030201.
            // Masking each byte with 255 stops sign extension from filling the upper bits.
            return (data[offset + 3] & 255) << 24 |
                    (data[offset + 2] & 255) << 16 |
                    (data[offset + 1] & 255) << 8 |
                    (data[offset + 0] & 255);
        }

        /**
         * Inverse of readInt: writes the low byte first into four bytes from offset.
         */
        public static void writeInt(byte[] data, int offset, int value) {
            data[offset + 0] = (byte) ((value >> 0) & 0xFF);
            data[offset + 1] = (byte) ((value >> 8) & 0xFF);
            data[offset + 2] = (byte) ((value >> 16) & 0xFF);
            data[offset + 3] = (byte) ((value >> 24) & 0xFF);
        }

        public static void writeShort(byte[] data, int offset, short value) {
            data[offset + 0] = (byte) ((value >> 0) & 0xFF);
            data[offset + 1] = (byte) ((value >> 8) & 0xFF);
        }

        public static byte[] intToBytes(int my_int) {

           // Same byte order as writeInt, but into a new 4-byte array.
           return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(my_int).array();

        }

        public static short readShort(byte[] data) {
            return readShort(data, 0);
        }

        public static short readShort(byte[] data, int offset) {
            // Assembles two bytes low first, then casts to short, so bytes FF FF read as -1, not
            // 65535.
            return (short) ((data[offset + 1] & 255) << 8 |
                    (data[offset + 0] & 255));
        }
    }

    public static class ByteStrings {

        /**
         * Opposite order to LittleEndian.readShort: the byte at offset is the high byte.
         */
        public static short readBigEndianShort(byte[] data, int offset) {
            return (short) ((data[offset + 0] & 255) << 8 |
                    (data[offset + 1] & 255));
        }

        public static void writeChars(byte[] data, int offset, char[] value) {
            for (int i = 0, n = value.length; i < n; i++) {
                // Each char keeps only its low 8 bits, so this is meant for single-byte text such
                // as ASCII tags.
                data[offset + i] = (byte) value[i];
            }
        }

        public static char[] readChars(byte[] data, int offset, int length) {
            char[] result = new char[length];
            for (int i = 0; i < length; i++) {
                result[i] = (char) data[offset + i];
            }
            return result;
        }

        /**
         * Each nibble is appended as its decimal number, so byte 0x12 yields "12"; two digits per
         * byte, no separators.
         */
        public static String toHexDigits(byte[] data, int offset, int length) {
            String high_low;
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < length; i++) {
                byte high = (byte) (data[offset + i] >> 4 & 0xf);
                byte low = (byte) (data[offset + i] & 0xf);
                high_low = String.valueOf(high) + String.valueOf(low);
                builder.append(high_low);
            }
            return builder.toString();
        }
    }
}
