/*
 * Encodes OTA handshake and data packets for a device: update-type codes, framed packets with a
 * 16-byte header, per-part info records and checksummed handshake blocks. Multi-byte fields are
 * written little-endian with ByteUtils, except the type in buildPacket, which is big-endian. The
 * handshake encoders fill every field first and compute the 16-bit ChecksumCalc sum from byte 2
 * onward last, storing it in bytes 0-1. encodePartData output is meant as the partData of
 * encodeShakeData2.
 */
package app.firmware;

import firmware.parts.PartInfo;

import java.util.List;

public class OtaPacketEncoder {
    /**
     * Returns a 16-bit code whose high byte depends on updateCode (5 is 0x41, 3 is 0x51, 4 is
     * 0x53, 2 is 0x43, 1 is 0x50) and whose low byte is workType, e.g. 5 and 0x80 give 0x4180. An
     * unknown updateCode or a workType outside its allowed range gives -1.
     */
    public static int encodeUpdateCode(int updateCode, int workType) {
        switch (updateCode) {
            case 5:
                if (workType < 0x70 || workType > 0xbf) {
                    return -1;
                } else {
                    return workType + 0x4100;
                }
            case 3:
                if (workType < 0x70 || workType > 0xbf) {
                    return -1;
                } else {
                    return workType + 0x5100;
                }
            case 4:
                if (workType < 0x70 || workType > 0xbf) {
                    return -1;
                } else {
                    return workType + 0x5300;
                }
            case 2:
                // Accepts two separate ranges, 0x00 to 0x09 and 0x32 to 0x3B; any other value is
                // refused.
                if ((workType < 0x00 || workType > 0x09)
                        && (workType < 0x32 || workType > 0x3b)) {
                    return -1;
                } else {
                    return workType + 0x4300;
                }
            case 1:
                if (workType < 0x18 || workType > 0x21) {
                    return -1;
                } else {
                    return workType + 0x5000;
                }
            default:
                return -1;
        }
    }

    public static boolean isKnownType(int type) {
        // Checks the high byte only, so any low byte is accepted.
        return (type & 0xFF00) == 0x4100 || (type & 0xFF00) == 0x5200;
    }

    public static byte[] buildPacket(int type, int offset, int length, byte[] data) {
        int bufferSize;
        if (data != null) {
            // Total size is the 16-byte header plus data, rounded up to a multiple of 4, e.g. 5
            // data bytes give 21 and then 24; the padding bytes stay zero.
            bufferSize = 16 + data.length;
            int offset2 = bufferSize & 0x3;
            if (offset2 != 0) {
                bufferSize = bufferSize + (4 - offset2);
            }

        } else {
            bufferSize = 16;
        }
        byte[] buffer = new byte[bufferSize];
        // Bytes 2-3 are never written and stay zero.
        buffer[0] = (byte) (0x01);
        buffer[1] = (byte) (0xFE);
        // The type goes high byte first, while the size at bytes 6-7 goes low byte first, and only
        // its low 16 bits fit.
        buffer[4] = (byte) ((type >> 8) & 0xFF);
        buffer[5] = (byte) (type & 0xFF);
        buffer[6] = (byte) (bufferSize & 0xFF);
        buffer[7] = (byte) ((bufferSize >> 8) & 0xFF);
        ByteUtils.LittleEndian.writeInt(buffer, 8, offset);
        ByteUtils.LittleEndian.writeInt(buffer, 12, length);
        if (data != null) {
            System.arraycopy(data, 0, buffer, 16, data.length);
        }
        return buffer;
    }

    public static boolean isShakeCode(int code) {
        return code == 0x1FE;
    }

    public static byte[] encodePartData(List<PartInfo> list) {
        // Two header bytes (count, then zero) plus 10 bytes per part, e.g. 3 parts give 32 bytes;
        // the count keeps only its low 8 bits.
        byte[] data = new byte[list.size() * 10 + 2];
        data[0] = (byte) (list.size());//总共多少block
        int start = 2;
        for (PartInfo block : list) {
            String log = "initOtaInfo:  partId " + block.getPartId();
            // Record layout: 0x01, part id, sector count, version code, 2 reserved bytes, part
            // length; each short is little-endian.
            data[start] = 0x01;
            start += 1;
            data[start] = block.getPartId();
            start += 1;

            //sector count
            ByteUtils.LittleEndian.writeShort(data, start, FileNameUtils.sectorCount(block.getFileLength()));
            start += 2;

            //versionCode
            ByteUtils.LittleEndian.writeShort(data, start, (short) (block.getVersionCode()));
            start += 2;

            //2 byte reserved
            start += 2;

            ByteUtils.LittleEndian.writeShort(data, start, block.getPartLength());
            start = start + 2;
        }

        String log = "encodeShakePartData() returned: length :" + data.length + "  " + ByteUtils.toHexString(data, data.length);
        return data;
    }

    public static byte[] encodeShakeData2(short pid, short vid, String versionName, int currentVersionCode, byte partId, byte[] partData) {
        String log = "encodeShakeData() called with: " +
                "pid = [" + pid + "], vid = [" + vid + "], " +
                "versionName = [" + versionName + "], " +
                "updateCode = [" + currentVersionCode + "], " +
                "partId = [" + partId + "], otaInfo = [" + partData + "]";
        int currentOffset = 4;

        // Fixed block: checksum 0-1, zero 2-3, pid 4-5, vid 6-7, versionName 8-11, version code
        // 12-15, zero 16-17, part id 18, byte 19 zero.
        int length = 20;
        byte[] buffer = new byte[length];

        ByteUtils.LittleEndian.writeShort(buffer, currentOffset, pid);
        currentOffset += 2;

        ByteUtils.LittleEndian.writeShort(buffer, currentOffset, vid);
        currentOffset += 2;

        // Only 4 bytes are set aside here, so versionName should be 4 single-byte characters such
        // as "1.00".
        ByteUtils.ByteStrings.writeChars(buffer, currentOffset, versionName.toCharArray());
        currentOffset += 4;

        ByteUtils.LittleEndian.writeInt(buffer, currentOffset, currentVersionCode);
        currentOffset += 4;

        ByteUtils.LittleEndian.writeShort(buffer, currentOffset, (short) 0);
        currentOffset += 2;

        buffer[currentOffset] = partId;

        buffer = ByteUtils.concat(buffer, partData);

        //add check sum
        length = buffer.length;
        // Computed after joining so partData is covered; bytes 0-1 are left out of the sum because
        // they hold its result. The summed length must be even, so partData needs an even length,
        // which encodePartData's 10n + 2 bytes meet.
        short result = ChecksumCalc.calcCheckSumShortFromZero(buffer, 2, length - 2);
        ByteUtils.LittleEndian.writeShort(buffer, 0, result);
        log = "getShakeData() returned: " + ByteUtils.toHexString(buffer, length);
        return buffer;
    }

    public static byte[] encodeShakeHeader(short reserve, byte[] partInfo) {
        byte[] head = new byte[4];
        ByteUtils.LittleEndian.writeShort(head, 2, reserve);
        byte[] result = ByteUtils.concat(head, partInfo);
        // Always sums 514 bytes from offset 2, the reserve short plus the first 512 bytes of
        // partInfo, so partInfo must hold at least 512 bytes; bytes after that are not covered.
        short checkSum = ChecksumCalc.calcCheckSumShortFromZero(result, 2, 514);
        ByteUtils.LittleEndian.writeShort(result, 0, checkSum);
        return result;
    }


}
