/*
 * Reads one firmware image from a path. The constructor loads the whole file once to get its
 * length, its count of 512-byte pages and a 16-bit checksum, then closes it. Each readPage call
 * reopens the file, reads one page and closes it again, so pages can be read in any order without
 * holding a handle between calls.
 */
package firmware.parts;

import app.firmware.ChecksumCalc;

import java.io.RandomAccessFile;

public class FirmwareFile {
    private static final String tag = "b";
    private int pageCount;
    private short checksum;
    /**
     * These are static and shared by every instance. getFileLength reports the length of this
     * instance's own file.
     */
    public static RandomAccessFile currentFile;
    public static long fileLength;
    private long length;

    private String path;

    public FirmwareFile(String path) {
        this.path = path;

        try {
            currentFile = new RandomAccessFile(path, "r");
            fileLength = currentFile.length();
            length = fileLength;
            // The division rounds up, so a 1030-byte file gives ceil(1030 / 512) = 3 pages, and
            // the last of them is only partly filled.
            pageCount = (int) Math.ceil(fileLength * 1.0 / 512);
            String pageCount1 = "" + pageCount;
            byte[] total = new byte[(int) fileLength];
            currentFile.read(total);
            checksum = ChecksumCalc.calcCheckSumShortFromZero(total, 0, total.length);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                currentFile.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public short getChecksum() {
        return checksum;
    }

    public byte[] readPage(short page) {
        // A short final page, or a page past the end of the file, leaves the unread tail of this
        // freshly zeroed 512-byte buffer as zeros.
        byte[] buf = new byte[512];
        try {
            currentFile = new RandomAccessFile(path, "r");
            currentFile.seek(page * 512);
            currentFile.read(buf);

        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("Cannot read firmware page " + page, e);
        } finally {
            try {
                currentFile.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return buf;
    }

    public int getFileLength() {
        return (int) length;
    }

    public void close() {
        try {
            if (currentFile != null) {
                currentFile.close();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public int getPageCount() {
        return pageCount;
    }
}
