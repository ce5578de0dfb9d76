package host;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.firmware.ByteUtils;
import app.firmware.ChecksumCalc;

/** Firmware files as the server hands them out: an Actions .OTA image and a GAIA upgrade file. */
public class Firmware {
    /** An .OTA image of these parts (ids 1, 2, …), module "US1", security magic "DMA-". */
    public static File actions(File file, byte[]... parts) throws IOException {
        byte[] image = new byte[512 + 2048 * parts.length];
        System.arraycopy("OTA".getBytes(), 0, image, 0, 3);
        System.arraycopy("1.00".getBytes(), 0, image, 4, 4);
        System.arraycopy("2.00".getBytes(), 0, image, 8, 4);
        image[16] = (byte) parts.length;
        System.arraycopy("US1".getBytes(), 0, image, 24, 3);
        for (int i = 0, offset = 512; i < parts.length; offset += 2048, i++) {
            int at = 32 + 16 * i;
            ByteUtils.LittleEndian.writeInt(image, at, i + 1);
            ByteUtils.LittleEndian.writeInt(image, at + 4, parts[i].length);
            ByteUtils.LittleEndian.writeInt(image, at + 8, offset);
            ByteUtils.LittleEndian.writeShort(image, at + 12, ChecksumCalc.calcCheckSumShortFromZero(parts[i], 0, parts[i].length));
            System.arraycopy(parts[i], 0, image, offset, parts[i].length);
        }
        System.arraycopy("DMA-".getBytes(), 0, image, 288, 4);
        for (int i = 0; i < 40; i++) image[292 + i] = (byte) (0xA0 + i);
        return write(file, image);
    }

    /** A part of that many bytes (even, at most 2048) that opens with the firmware's version. */
    public static byte[] part(String version, int size, int seed) {
        byte[] part = new byte[size];
        for (int i = 0; i < size; i++) part[i] = (byte) (i * seed + 7);
        System.arraycopy(version.getBytes(), 0, part, 0, version.length());
        part[version.length()] = 0;
        return part;
    }

    /** A GAIA upgrade file: "APPUHDR5", the version's three numbers, then the image. */
    public static File gaia(File file, int major, int minor, int build, int size) throws IOException {
        byte[] image = part("APPUHDR5", size, 11);
        image[8] = (byte) major;
        image[9] = (byte) minor;
        image[10] = (byte) build;
        return write(file, image);
    }

    private static File write(File file, byte[] bytes) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }
}
