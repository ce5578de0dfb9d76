/*
 * Sums byte ranges as little-endian words to form checksums: 32-bit words with zero padding for
 * whole files, and 16-bit words truncated to a short for OTA handshake packets. Each sum begins
 * from a caller-given start value, and the FromZero variants pass zero. Overflow simply wraps, so
 * the result is the sum modulo 2^32 or 2^16.
 */
package app.firmware;

public class ChecksumCalc {

    /**
     * 校验和是将数据段按4字节（little endian）全部相加，数据长度不是4的整数倍时先用0补齐。
     *
     * @param data 要校验的数据
     * @param preval  计算时的初始值
     *
     * @return data的数据与preval相加后的和
     */
    public static int calcCheckSumInt2(byte[] data, int offset, int len, int preval) {
        // Padding a copy lets the last partial word be read in bounds when offset+len reaches the
        // end of data, e.g. 5 bytes {1,0,0,0,2} pad to 8 and sum to 1 + 2 = 3.
        byte[] data2 = ByteUtils.padToWord(data);
        String log = "calcCheckSumInt() called with: data = [" + data + "], offset = [" + offset + "], len = [" + len + "], preval = [" + preval + "]";
        for (int i = offset; i < offset + len; i += 4) {
            // int addition wraps silently, so very large sums keep only their low 32 bits.
            preval += ByteUtils.LittleEndian.readInt(data2, i);
        }
        log = "calcCheckSumInt() returned: " + preval;
        return preval;
    }

    public static short calcCheckSumShortFromZero(byte[] data, int offset, int len) {
        return calcCheckSumShort2(data, offset, len, (short) 0);
    }

    /**
     * 方法与{@link #calcCheckSumInt2}类似，这里是按2字节求和
     *
     * @return 返回结果实际类型是short
     */
    public static short calcCheckSumShort2(byte[] data, int offset, int len, short preval) {
        String log = "calcCheckSumShort() called with: data = [" + data + "], offset = [" + offset + "], len = [" + len + "], preval = [" + preval + "]";
        // Summing in a long and truncating once at the end gives the same low 16 bits as wrapping
        // at each step.
        long result = preval, addend;

        // Reads two bytes per step with no padding, so data must hold at least offset plus len
        // rounded up to even.
        for (int i = offset; i < offset + len; i += 2) {
            // readShort is signed, so FFFF counts as -1: with preval 0, words FFFF and 0002 give
            // -1 + 2 = 1.
            addend = ByteUtils.LittleEndian.readShort(data, i);
            result += addend;
        }
        log = "calcCheckSumShort() returned: " + result;
        return (short) result;
    }

    public static int calcCheckSumIntFromZero(byte[] data, int offset, int len) {
        return calcCheckSumInt2(data, offset, len, 0);
    }
}
