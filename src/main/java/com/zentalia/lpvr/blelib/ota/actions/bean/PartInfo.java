/*
 * Reads an OTA firmware image through a RandomAccessFile that stays open from construction until
 * close. parseFirmware must run first: it reads a fixed header and then one 16-byte entry per
 * partition into partitionList. hasPart, getSectorCount, getPartOffset and readSector search that
 * list by partition id. Partition data is then served in 512-byte sectors starting at each
 * partition's offset.
 */
package com.zentalia.lpvr.blelib.ota.actions.bean;

import com.zentalia.lpvr.blelib.ota.actions.utils.ActionsOTAUtil;
import com.zentalia.lpvrlog.PrintLogsUtil;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PartInfo {

    private final String TAG = "PartInfo";

    /**
     * This one handle is shared by parseFirmware and readSector and released only by close.
     */
    private RandomAccessFile file;
    private long fileLength;

    private String firmwareMagic;
    private String sdkVersion;
    private String caseVersion;
    private String date;
    private String moduleNum;
    private HashMap<Byte, PartitionInfo> partitionMap = new HashMap<>();
    private List<PartitionInfo> partitionList = new ArrayList<PartitionInfo>();
    public PartInfo(String filePath) {

        try {
            //创建文件对象
            file = new RandomAccessFile(filePath,"");
            fileLength = file.length();
        } catch (Throwable e) {
            // Failures pass through rethrow with their original type, so the constructor declares
            // no checked exceptions.
            throw rethrow(e);
        }
    }

    public void parseFirmware() {
        try {
            //魔数
            byte[] magic = new byte[4];
            // Header layout by byte offset: 0–3 magic, 4–7 SDK version, 8–11 case version, 12–15
            // date, 16 partition count, 24–31 module number, with entries from 32.
            file.seek(0);
            file.read(magic);
            firmwareMagic = new String(magic, "").trim();
            PrintLogsUtil.i(TAG, "initFirmwarePart:magic " + firmwareMagic);
            // A magic shorter than three characters after trimming makes substring throw, and that
            // is rethrown like any other failure.
            if (!firmwareMagic.substring(0,3).equals("")) {
                PrintLogsUtil.i(TAG, "OTA:magic !mMagic.equals(\"OTA\") " + firmwareMagic);
                throw new IllegalStateException("Invalid firmware file");
            }
            //SDK版本号
            file.seek(4);
            // The 4-byte magic buffer is reused for each later 4-byte field.
            file.read(magic);
            sdkVersion = new String(magic, "").trim();
            PrintLogsUtil.i(TAG, "initFirmwarePart: sdkVersion : " + sdkVersion);
            //CASE版本号
            file.seek(8);
            file.read(magic);
            caseVersion = new String(magic, "").trim();
            PrintLogsUtil.i(TAG, "initFirmwarePart: caseVersion : " + caseVersion);
            //DATE
            file.seek(12);
            file.read(magic);
            date = ActionsOTAUtil.bytesToString(magic, 0, magic.length);
            PrintLogsUtil.i(TAG, "initFirmwarePart:date : " + date);
            //分区数量
            file.seek(16);
            byte totalPart = file.readByte();
            PrintLogsUtil.i(TAG, "initFirmwarePart:totalPart " + totalPart);
            //模组
            byte[] moduleBuffer = new byte[8];
            file.seek(24);
            file.read(moduleBuffer);
            moduleNum = new String(moduleBuffer, "").trim();
            PrintLogsUtil.i(TAG, "initFirmwarePart: moduleNum" + moduleNum);
            // Entry i starts at 32 + 16*i: id, size and offset take 4 bytes each, then a 2-byte
            // checksum and 2 padding bytes, so the second entry starts at 48.
            int pointer = 32;
            for (int i = 0; i < totalPart; i++) {
                byte[] intByte = new byte[4];
                byte[] shortByte = new byte[2];
                file.seek(pointer);
                file.read(intByte);
                // The cast keeps only the low 8 bits of the 4-byte id.
                byte partId = (byte) ActionsOTAUtil.bytesToInt(intByte);
                pointer += 4;
                PrintLogsUtil.i(TAG, "initFirmwarePart:partId " + partId);

                file.seek(pointer);
                file.read(intByte);
                int partSize = ActionsOTAUtil.bytesToInt(intByte);
                pointer += 4;
                PrintLogsUtil.i(TAG, "initFirmwarePart:partSize " + partSize);

                file.seek(pointer);
                file.read(intByte);
                int partOffset = ActionsOTAUtil.bytesToInt(intByte);
                pointer += 4;
                PrintLogsUtil.i(TAG, "initFirmwarePart:partOffset " + partOffset);

                file.seek(pointer);
                file.read(shortByte);
                short partCheckSum = ActionsOTAUtil.bytesToShort(shortByte);
                pointer += 2;

                //留空于对齐
                pointer += 2;

                PrintLogsUtil.i(TAG, "initFirmwarePart:partCheckSum " + partCheckSum);
                PartitionInfo partitionInfo = new PartitionInfo(partId, partSize, 0, partOffset, partCheckSum);
                // A duplicate id replaces the map entry but adds a second list entry.
                partitionMap.put(partId, partitionInfo);
                partitionList.add(partitionInfo);
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public boolean hasPart(byte partId) {
        for (int i = 0; i < partitionList.size(); i++) {
            if (partitionList.get(i).getPartId() == partId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads sector packageId at the partition offset + packageId*512; offset 4096 and packageId 3
     * read from 5632. Bytes past the end of the file stay zero, and errors are only logged, so a
     * 512-byte buffer is always returned.
     */
    public byte[] readSector(byte partId, short packageId) {
        byte[] buffer = new byte[512];
        try {
            int partOffSet = getPartOffset(partId);

            file.seek(partOffSet + packageId * 512);
            file.read(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buffer;
    }

    public void close() {
        try {
            if (null != file) {
                file.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 得到分区的总包数
     */
    public int getSectorCount(byte partId) {
        // Rounds up: a 1300-byte partition gives 2.54, so 3 sectors. An unknown id gives 0, and
        // with duplicate ids the last entry wins.
        int count = 0;
        for (int i = 0; i < partitionList.size(); i++) {
            if (partitionList.get(i).getPartId() == partId) {
                count = (int) Math.ceil(partitionList.get(i).getPartSize() * 1.0 / 512.0);
            }
        }
        return count;
    }

    private int getPartOffset(byte partId) {
        // Returns 0 when no entry matches; with duplicate ids the last match wins.
        int offset = 0;
        for (int i = 0; i < partitionList.size(); i++) {
            if (partitionList.get(i).getPartId() == partId) {
                offset = partitionList.get(i).getPartOffset();
            }
        }
        return offset;
    }

    public List<PartitionInfo> getPartitions() {
        // This is the internal list itself, so ShakeDataBean and other callers see the parsed
        // entries directly.
        return partitionList;
    }

    public String getModuleNum() {
        return moduleNum;
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T, which is inferred as RuntimeException at each call, lets any Throwable be
        // thrown unchecked. The return type lets callers write throw rethrow(e), even though the
        // method always throws.
        throw (T) thrown;
    }
}
