package firmware.parts;

import java.util.List;

/**
 * Where the pages of the firmware parts come from: one image file or one file per part.
 */
public interface PartSource {
    List<PartInfo> getPartInfos();

    int getPageCount(byte partId);

    /** One 512-byte page of a part. */
    byte[] getPartData(byte partId, short page);

    boolean hasPart(byte partId);

    void close();
}
