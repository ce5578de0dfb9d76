package firmware.parts;

/**
 * One firmware part: its id, byte size, the largest size the part config allows, its offset in
 * the source and its 16-bit checksum (sent as the part's length word of the shake table).
 */
public class PartInfo {
    private final byte partId;
    private final int size;
    private final int maxSize;
    private final int offset;
    private final short checksum;

    public PartInfo(byte partId, int size, int maxSize, int offset, short checksum) {
        this.partId = partId;
        this.size = size;
        this.maxSize = maxSize;
        this.offset = offset;
        this.checksum = checksum;
    }

    public byte getPartId() {
        return partId;
    }

    public int getSize() {
        return size;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getOffset() {
        return offset;
    }

    public int getFileLength() {
        return size;
    }

    /** Parts carry no version of their own; the shake table's version word is 0. */
    public int getVersionCode() {
        return 0;
    }

    public short getPartLength() {
        return checksum;
    }
}
