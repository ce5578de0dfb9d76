/*
 * Filename and stream helpers for the image packer: converting names to an 8-character base plus
 * extension, splitting extension and path, counting 512-byte sectors, and copying a stream into a
 * file. getExtension and stripExtension both split at the last dot, and toShortFileName relies on
 * getExtension returning its input when no extension is found.
 */
package app.firmware;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileNameUtils {

    /**
     * 文件名称转换为8位名称加扩展名的格式
     */
    public static String toShortFileName(String fileName) {
        String found = getExtension(fileName);
        String extension = found.equals(fileName) ? "" : found.toUpperCase();
        // Pads the uppercase base with spaces to 8 characters, e.g. "boot.img" gives "BOOT
        // IMG".
        String name = String.format("%-8s", stripExtension(fileName).toUpperCase());
        if (name.length() > 8) {
            // A longer base keeps its last 8 characters, e.g. "firmware_v2.bin" gives
            // "MWARE_V2BIN".
            name = name.substring(name.length() - 8, name.length());
        }
        return name + extension;
    }

    /**
     * get file sector(512B) count
     */
    public static short sectorCount(int fileLength) {
        // Rounds up, e.g. 1000 bytes gives 2 sectors and 0 gives 0.
        return (short) Math.ceil(fileLength / 512.0);
    }

    /**
     * copy stream to file
     */
    public static void copyStreamToFile(InputStream is, File to) {
        // try-with-resources closes the output file even when reading fails.
        try (OutputStream out = new FileOutputStream(to)) {
            byte buf[] = new byte[8192];
            int len;
            // available() is only noted; the stream is read to its end either way. The caller
            // keeps ownership of the stream.
            if (is.available() <= 0) {
                String log = "InputStream null: " + is.available();
            }
            while ((len = is.read(buf, 0, buf.length)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // no partial file is left for the caller to take as copied
            to.delete();
        }
    }

    /**
     * 获取文件扩张名
     */
    public static String getExtension(String filePath) {
        String fileName = filePath;
        if (fileName != null && fileName.length() > 0) {
            int dot = fileName.lastIndexOf('.');
            // A dot in the last position does not count, so "a." and "readme" are returned
            // unchanged; null and "" are also returned as given.
            if (dot > -1 && dot < (fileName.length()
                    - 1)) {
                return fileName.substring(dot + 1);
            }
        }
        return fileName;
    }

    /**
     * 去除文件扩张名
     */
    public static String stripExtension(String fileName) {
        if (fileName != null && fileName.length() > 0) {
            int dot = fileName.lastIndexOf('.');
            if ((dot > -1) && (dot < (fileName.length()))) {
                // Cuts at the last dot only, e.g. "archive.tar.gz" gives "archive.tar"; a name
                // with no dot is returned whole.
                return fileName.substring(0, dot);
            }
        }
        return fileName;
    }

    /**
     * get file name without path
     */
    public static String getFileName(String fileName) {
        if (fileName != null && fileName.length() > 0) {
            int dot = fileName.lastIndexOf("/");
            // With no '/', lastIndexOf returns -1 and the whole string is returned.
            return fileName.substring(dot + 1, fileName.length());
        }
        return fileName;
    }

}
