/*
 * Builds one image from several files: a header of 32 bytes plus one 32-byte entry per file, then
 * each file's content padded to a multiple of 512 bytes, then zero bytes until the whole image is
 * a multiple of 512. The header is built in memory first because each entry needs the content
 * offsets, sizes and checksums of the files. writeMergedFile then streams the file contents after
 * space left for the header and writes the header at offset 0 afterwards. The output is a new
 * timestamp-named .bin file in the given directory, and its path is returned.
 */
package app.firmware;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FileMerger {

    private static final String EXT = ".bin";

    /**
     * 计算文件校验和
     */
    private static int calculateCheckSum(File file) {
        // Stays 0 if opening or reading fails, because the exception is only printed and this
        // value is still returned.
        int checkSum = 0;
        RandomAccessFile ram = null;
        try {
            ram = new RandomAccessFile(file, "r");
            // Reads the whole file into memory, so its length must fit an int.
            byte[] data = new byte[(int) ram.length()];
            ram.read(data);
            checkSum = ChecksumCalc.calcCheckSumIntFromZero(data, 0, data.length);
            ram.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ram != null) {
                try {
                    ram.close();
                } catch (IOException ignored) {
                }
            }
        }
        String log = "calculateCheckSumForFile() returned: " + checkSum;
        return checkSum;
    }

    /**
     * 创建出合并文件
     *
     * @param isTempFile 是否为临时生成文件
     */
    private static File createMergedFile(String filePath, boolean isTempFile) {
        String log = "getMergedFile() called with: filePath = [" + filePath + "], isTempFile = [" + isTempFile + "]";
        Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        File file;

        // Names the file after the current time to the second, e.g. 2024-01-02-03-04-05.bin,
        // prefixed with "temp" for temporary files.
        String fileDate = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault())
                .format(new Date()) + EXT;
        if (isTempFile) {
            fileDate = "temp" + fileDate;
        }
        file = new File(filePath, fileDate);


        log = "getMergedFile() returned: " + file.getPath();
        return file;
    }




    public static String mergeFiles2(String filePath, List<String> filePaths) throws IOException {
        // Entry names come from each source file's own name.
        byte[] head = buildSdImage(filePaths);
        String log = "mergeFiles: head" + ByteUtils.toHexString(head, head.length);
        return writeMergedFile(head, filePaths, filePath);
    }


    public static String mergeFilesWithNames(String filePath, List<String> filePaths, List<String> fileNames) throws IOException {
        // Paths and names are paired by index, so unequal counts are refused before any file is
        // read or written.
        if (filePaths.size() != fileNames.size()) {
            throw new IllegalArgumentException("files num must equals to fileNames num");
        }
        byte[] head = buildSdImageWithNames(filePaths, fileNames);
        return writeMergedFile(head, filePaths, filePath);
    }

    private static String writeMergedFile(byte[] head, List<String> filePaths, String filePath) throws IOException {
        String log = "mergeFiles: head" + ByteUtils.toHexString(head, head.length);
        File destFile = createMergedFile(filePath, false);
        FileOutputStream fileOutStream = new FileOutputStream(destFile);
        try {
        FileChannel channelOut = fileOutStream.getChannel();
        // Skips head.length bytes so the contents land after the space the header will fill later.
        channelOut.position(head.length);

        /**
         * 将多个文件写入到一个文件里去
         */
        for (final String filePathOnly : filePaths) {
            File srcFile = new File(filePathOnly);
            FileInputStream fileInputStream = new FileInputStream(srcFile);
            try {
            FileChannel channelIn = fileInputStream.getChannel();
            channelIn.transferTo(0, channelIn.size(), channelOut);

            int srcFileLen = (int) srcFile.length();
            // Rounds the source length up to whole 512-byte sectors, e.g. 1000 bytes gives 1024
            // and 24 zero bytes; an empty file gives 0 and no padding. These sizes must match the
            // content offsets written into the header entries.
            int lenToMul512 = (int) (Math.ceil(srcFile.length() / 512.0)) * 512;
            int lenToPadToMul512 = lenToMul512 - srcFileLen;
            if (lenToPadToMul512 > 0) {
                byte[] padBuffer = new byte[lenToPadToMul512];
                Arrays.fill(padBuffer, 0, lenToPadToMul512, (byte) 0);
                ByteBuffer padBuf = ByteBuffer.wrap(padBuffer);
                channelOut.write(padBuf);
            }
            channelIn.close();
            } finally {
                fileInputStream.close();
            }
        }


        fileOutStream.close();
        channelOut.close();
        } finally {
            fileOutStream.close();
        }

//        将head写入文件头部
        RandomAccessFile fileToAddHead = new RandomAccessFile(destFile, "rw");
        try {
        fileToAddHead.seek(0);
        fileToAddHead.write(head);

//        在文件尾部追加数据，使文件长度为512的整数倍
        int blockLen = (int) fileToAddHead.length();
        // Low 9 bits are the length mod 512, e.g. a 96-byte header with 1024 + 512 content bytes
        // gives 1632, remainder 96, so 416 zero bytes are appended to reach 2048.
        int lenAlignedTo512 = blockLen & 0x1ff;
        if (0 != lenAlignedTo512) {
            int offset512 = 512 - lenAlignedTo512;
            fileToAddHead.seek(blockLen);
            byte[] temp512 = new byte[offset512];
            fileToAddHead.write(temp512);
        }

        log = "mergeFiles: " + fileToAddHead.length();

        } finally {
            fileToAddHead.close();
        }
        log = "mergeFiles() returned: " + destFile.getPath();
        return destFile.getPath();
    }

    private static void writeFileEntry(byte[] buffer, int headOffset, File srcFile, int content) {
        String fileName = srcFile.getName();
        writeFileHeader(buffer, headOffset, srcFile, fileName, content);
    }

    private static void writeFileHeader(byte[] buffer, int headOffset, File srcFile, String fileName, int content) {
        // The name is converted to 8 uppercase characters plus extension, without a dot, and
        // written from the start of the entry.
        fileName = FileNameUtils.toShortFileName(fileName);
        String log = "calculateFileHead:fileName " + fileName;
        ByteUtils.ByteStrings.writeChars(buffer, headOffset, fileName.toCharArray());
        // Entry layout: bytes 0-10 name, 11 zero, 12-13 reserved, 14-15 zero short, 16-19 content
        // offset, 20-23 file length, 24-27 skipped, 28-31 checksum, all little-endian.
        int currentOffset = headOffset + 11;//11 byte文件名称
        buffer[currentOffset] = 0;
        currentOffset += 1;

        //2 byte reserved
        currentOffset += 2;

        ByteUtils.LittleEndian.writeShort(buffer, currentOffset, (short) (0));
        currentOffset += 2;

        //content offset, 4byte
        ByteUtils.LittleEndian.writeInt(buffer, currentOffset, content);
        currentOffset += 4;

        //file length, 4byte
        log = "calculateFileHead:file.length() " + srcFile.length();
        ByteUtils.LittleEndian.writeInt(buffer, currentOffset, (int) (srcFile.length()));
        currentOffset = currentOffset + 4;
        //checksum
        currentOffset += 4;
        // The checksum is taken over the file as stored on disk, not over the 512-byte-padded copy
        // in the image; the zero padding would not change a sum in any case.
        ByteUtils.LittleEndian.writeInt(buffer, currentOffset, calculateCheckSum(srcFile));
        currentOffset = currentOffset + 4;

        log = "calculateFileHead: file " + srcFile.getName() + " " + ByteUtils.toHexStringRange(buffer, 32, currentOffset - 32);
    }

    /**
     * Header block: "DATA" at 0-3, "1.00" at 4-7, file count at byte 8, the rest of the 32 bytes
     * zero.
     */
    private static void writeSdHeader(byte[] buffer, List<String> filePaths, int currentOffset) {
        // 4 byte Tag
        ByteUtils.ByteStrings.writeChars(buffer, currentOffset, "DATA".toCharArray());
        currentOffset += 4;


        //version part
        ByteUtils.ByteStrings.writeChars(buffer, currentOffset, "1.00".toCharArray());
        currentOffset += 4;

        //number of files
        buffer[currentOffset] = (byte) (filePaths.size());
        String log = "fillInSdHead() : " + ByteUtils.toHexString(buffer, 0x20);
    }


    private static void writeNamedFileEntries(byte[] buffer, List<String> filePaths, List<String> fileNames, int currentOffset) {
        // The first file's content starts right after the header and all entries, e.g. 96 for two
        // files.
        int content = 32 + filePaths.size() * 32;
        for (int i = 0; i < filePaths.size(); ++i) {
            File srcFile = new File(filePaths.get(i));
            String fileName = fileNames.get(i);
            writeFileHeader(buffer, currentOffset, srcFile, fileName, content);
            // Advances by the padded size written by writeMergedFile, e.g. a 1000-byte first file
            // moves the second offset from 96 to 1120.
            content += (int) (Math.ceil(srcFile.length() / 512.0)) * 512;
            currentOffset += 32;
        }
    }

    private static byte[] buildSdImage(List<String> filePaths) {
        // Fixed size of one 32-byte header block plus one 32-byte entry per file; bytes not
        // written stay zero.
        byte[] buffer = new byte[32 + filePaths.size() * 32];
        writeSdHeader(buffer, filePaths, 0);
        writeFileEntries(buffer, filePaths, 32);
        return buffer;
    }

    private static byte[] buildSdImageWithNames(List<String> filePaths, List<String> fileNames) {
        byte[] buffer = new byte[32 + filePaths.size() * 32];
        writeSdHeader(buffer, filePaths, 0);
        writeNamedFileEntries(buffer, filePaths, fileNames, 32);
        return buffer;
    }


    private static void writeFileEntries(byte[] buffer, List<String> filePaths, int currentOffset) {
        int content = 32 + filePaths.size() * 32;
        for (int i = 0; i < filePaths.size(); ++i) {
            File srcFile = new File(filePaths.get(i));
            writeFileEntry(buffer, currentOffset, srcFile, content);
            // each file is padded to a multiple of 512 bytes in the merged file
            content += (int) (Math.ceil(srcFile.length() / 512.0)) * 512;
            currentOffset += 32;
        }
    }


}
