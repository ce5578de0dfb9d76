/*
 * Parses a combined OTA firmware image that holds several parts behind a fixed header, and serves
 * each part's pages through the PartSource interface. The constructor opens the file and parses
 * the header, and it closes the file again if parsing throws. After a successful parse the file
 * stays open, and getPartData seeks within it using the offset recorded for each part, so close
 * must be called once reading is finished. Part lookups walk the parts list in header order.
 */
package firmware.parts;

import app.firmware.ByteUtils;
import com.actions.ibluz.ota.updater.UpdatePartConfig;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FirmwareSource implements PartSource {
    private final String tag = FirmwareSource.class.getSimpleName();
    /**
     * Each instance reads and closes its own file. The length stays static, so constructing
     * another FirmwareSource replaces the length that every instance sees.
     */
    public RandomAccessFile file;
    private String magic;
    private String sdkVersion;
    private String caseVersion;
    private String date;
    private String moduleNum;
    private String securityMagic;
    private byte[] securityData;
    public static long fileLength;
    private HashMap<Byte, PartInfo> partsById;
    private List<PartInfo> parts;
    private final UpdatePartConfig config;

    public FirmwareSource(String filePath, UpdatePartConfig config) throws IOException {
        partsById = new HashMap<>();
        parts = new ArrayList<>();
        this.config = config;
        try {
            file = new RandomAccessFile(filePath, "r");
            fileLength = file.length();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        try {
            parseHeader();
        } catch (IOException | RuntimeException e) {
            close();
            throw e;
        }
    }

    /**
     * Returns 0 when no part matches, so getPartData would then read from the start of the file.
     * If an id appears more than once, the last entry's offset wins, because the loop does not
     * stop at the first match.
     */
    private int getPartOffset(byte partId) {
        int offset = 0;
        for (int i = 0; i < parts.size(); i++) {
            if (parts.get(i).getPartId() == partId) {
                offset = parts.get(i).getOffset();
            }
        }
        return offset;
    }

    /**
     * Header layout as read here: bytes 0-3 hold the magic, 4-7 the SDK version, 8-11 the case
     * version and 12-15 the date. Byte 16 holds the part count and bytes 24-31 the module number.
     * From offset 32 there is one 16-byte entry per part: id, size and offset as little-endian
     * ints, then a 2-byte checksum and 2 skipped bytes.
     */
    private void parseHeader() throws IOException {

        byte[] buffer = new byte[4];
        file.seek(0);
        file.read(buffer);
        // Text fields are decoded as GB2312 and trimmed, which also strips trailing zero bytes,
        // since trim removes every character up to and including the space character.
        magic = new String(buffer, "GB2312").trim();
        String magic1 = "initFirmwarePart:magic " + magic;

        // Only the first three characters are compared. A magic that trims to fewer than three
        // characters makes substring throw, and the constructor then closes the file as it does
        // for the invalid-file exception.
        if (!magic.substring(0, 3).equals("OTA")) {
            String a = "OTA:magic !mMagic.equals(\"OTA\") " + magic;
            throw new IllegalStateException("Invalid firmware file");
        }
        file.seek(4);
        file.read(buffer);
        sdkVersion = new String(buffer, "GB2312").trim();
        String sdkVersion = "initFirmwarePart: sdkVersion" + this.sdkVersion;
        file.seek(8);
        file.read(buffer);
        caseVersion = new String(buffer, "GB2312").trim();
        String caseVersion = "initFirmwarePart: caseVersion" + this.caseVersion;

        file.seek(12);
        file.read(buffer);
        // The date is kept as a string of hex digits rather than being decoded as text.
        date = ByteUtils.ByteStrings.toHexDigits(buffer, 0, buffer.length);
        String date1 = "initFirmwarePart:date " + date;

        file.seek(16);
        // readByte is signed, so a stored count above 127 reads as negative and the loop below
        // parses no entries.
        byte totalPart = file.readByte();

        String totalPart1 = "initFirmwarePart:totalPart " + totalPart;
        byte[] moduleNum = new byte[8];
        file.seek(24);
        file.read(moduleNum);
        this.moduleNum = new String(moduleNum, "GB2312").trim();
        String moduleNum1 = "initFirmwarePart: moduleNum" + this.moduleNum;

        int startRead = 32;
        for (int i = 0; i < totalPart; i++) {

            byte[] partIdByte = new byte[4];
            file.seek(startRead);
            file.read(partIdByte);
            // The id is read as a 4-byte little-endian int, but only its low byte is kept as the
            // part id; the full int is what getPartMaxSize receives.
            int partId = ByteUtils.LittleEndian.readInt(partIdByte);
            startRead += 4;
            byte pId = (byte) partId;

            String partId1 = "initFirmwarePart:partId " + pId;


            file.seek(startRead);
            file.read(partIdByte);
            int partSize = ByteUtils.LittleEndian.readInt(partIdByte);
            startRead += 4;

            String partSize1 = "initFirmwarePart:partSize " + partSize;

            file.seek(startRead);
            file.read(partIdByte);
            int partOffset = ByteUtils.LittleEndian.readInt(partIdByte);
            startRead += 4;

            String partOffset1 = "initFirmwarePart:partOffset " + partOffset;

            byte[] partCheckSum = new byte[2];
            file.seek(startRead);
            file.read(partCheckSum);
            short checkSum = ByteUtils.LittleEndian.readShort(partCheckSum);

            String checkSum1 = "initFirmwarePart:partCheckSum " + checkSum;

            startRead += 2;
            // Together with the previous line this skips the checksum and the two bytes after it,
            // which keeps each entry at 4 + 4 + 4 + 2 + 2 = 16 bytes.
            startRead += 2;
            PartInfo part = new PartInfo(pId, partSize, config.getPartMaxSize(partId), partOffset, checkSum);
            partsById.put(pId, part);
            parts.add(part);
        }
        // 定位security 位置
        if (totalPart < 16) {
            // The header reserves room for 16 entries, so for counts from 0 to 16 the security
            // block starts at 32 + 16 * 16 = 288. For example, with 3 parts the loop ends at 80,
            // and this adds 13 * 16 = 208.
            startRead += (16 - totalPart) * 16;

        }
        file.seek(startRead);
        file.read(buffer);
        securityMagic = new String(buffer, "GB2312").trim();
        String securityMagic1 = "initFirmwarePart: security magic " + securityMagic;

        // The security block is a 4-byte magic followed by 40 bytes of data, which isDmaMagic and
        // getSecurityData expose.
        securityData = new byte[40];
        file.seek(startRead + 4);
        file.read(securityData);


    }

    @Override
    public int getPageCount(byte partId) {
        int pageCount = 0;
        for (int i = 0; i < parts.size(); i++) {
            if (parts.get(i).getPartId() == partId) {
                // Uses the same 512-byte rounding as the page reads, so a 1300-byte part gives
                // ceil(1300 / 512) = 3 pages; an unknown id gives 0.
                pageCount = (int) Math.ceil(parts.get(i).getSize() * 1.0 / 512);
            }
        }
        return pageCount;
    }

    @Override
    public List<PartInfo> getPartInfos() {

        return parts;
    }

    @Override
    public byte[] getPartData(byte partId, short page) {
        byte[] buf = new byte[512];
        try {
            int partOffset = getPartOffset(partId);
            // Page numbers count from the part's start, so page 2 of a part at offset 4096 reads
            // bytes 5120 to 5631. A final page shorter than 512 bytes picks up whatever follows in
            // the file, or stays zero past the end of the file.
            file.seek(partOffset + page * 512);
            file.read(buf);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("Failed to read part data", e);
        }
        return buf;
    }

    @Override
    public void close() {
        try {
            if (file != null) {
                file.close();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public boolean hasPart(byte partId) {
        for (int i = 0; i < parts.size(); i++) {
            if (parts.get(i).getPartId() == partId) {
                return true;
            }
        }
        return false;
    }

    public String getCaseVersion() {
        return caseVersion;
    }

    public String getModuleNum() {
        return moduleNum;
    }

    public boolean isDmaMagic() {
        // Compares the trimmed security magic against DMA- with case ignored.
        if (securityMagic.equalsIgnoreCase("DMA-")) {
            return true;
        } else {
            return false;
        }
    }

    public byte[] getSecurityData() {
        return securityData;
    }
}
