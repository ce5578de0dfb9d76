/*
 * Combines one or more PartSources into a single view for the OTA exchange. It gathers every
 * source's PartInfo list in source order and encodes that list once into shakeData during
 * construction. Per-part requests are answered by the first source whose hasPart matches. The salt
 * is drawn once per instance, so every handshake packet this instance builds carries the same salt
 * together with version "00.0".
 */
package firmware.parts;

import app.firmware.OtaPacketEncoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PartManager {
    private final String tag = PartManager.class.getSimpleName();
    private List<PartInfo> partInfos;
    private byte[] shakeData;
    private String version;
    private int salt;
    private short vendorId;
    private short productId;
    private List<PartSource> partSources;


    public PartManager(List<PartSource> partSources) {
        version = "00.0";
        partInfos = new ArrayList<>();
        this.partSources = new ArrayList<>();
        salt = new Random().nextInt();

        addSources(partSources);
        buildShakeData();
    }

    private void addSources(List<PartSource> partSources) {
        // A null or empty list leaves no sources, so partInfos stays empty and each per-part
        // lookup below throws IllegalArgumentException.
        if (null != partSources && partSources.size() > 0)
            this.partSources.addAll(partSources);
    }

    private void buildShakeData() {
        for (PartSource source : partSources) {
            partInfos.addAll(source.getPartInfos());
        }
        shakeData = OtaPacketEncoder.encodePartData(partInfos);
    }

    public byte getDefaultPartId() {
        // -1 works as an id that getShakeData2 accepts without consulting any source.
        return -1;
    }

    public byte[] getShakeData2(byte partId) {
        String message = "getShakeData() called with: partId = [" + partId + "]";
        if (partId == getDefaultPartId()) {
            // The encoded part list is the same for every id; only the partId argument differs
            // between handshake packets.
            return OtaPacketEncoder.encodeShakeData2(vendorId, productId, version, salt, partId, shakeData);
        }
        for (PartSource source : partSources) {
            if (source.hasPart(partId)) {
                return OtaPacketEncoder.encodeShakeData2(vendorId, productId, version, salt, partId, shakeData);
            }
        }
        throw new IllegalArgumentException("No such part with partId " + partId);
    }

    public byte[] getPartData(byte partId, short page) {
        for (PartSource source : partSources) {
            if (source.hasPart(partId)) {
                // The source's 512-byte page is wrapped together with its page number by
                // encodeShakeHeader before it is returned.
                return OtaPacketEncoder.encodeShakeHeader(page, source.getPartData(partId, page));
            }
        }
        throw new IllegalArgumentException("No such part data with partId: " + partId + " and packageId: " + page);
    }

    public void close() {
        for (PartSource source : partSources) {
            source.close();
        }
    }

    // true when partId is the last part in the list
    public boolean hasPart(byte partId) {
        // An empty part list makes get(-1) throw IndexOutOfBoundsException.
        return partId == partInfos.get(partInfos.size() - 1).getPartId();
    }

    public int getPageCount(byte partId) {
        for (PartSource source : partSources) {
            if (source.hasPart(partId)) {
                return source.getPageCount(partId);
            }
        }
        throw new IllegalArgumentException("No such part with partId " + partId);
    }

    /**
     * Follows the order of partInfos, so with parts [1, 2, 5] an id of 2 returns 5. The last id,
     * or an id not in the list, throws.
     */
    public byte getNextPartId(byte partId) {
        for (int i = 0; i < partInfos.size(); i++) {
            if (partId == partInfos.get(i).getPartId() && i < partInfos.size() - 1) {
                return partInfos.get(i + 1).getPartId();
            }

        }
        throw new IllegalArgumentException("No more next part with this current partId " + partId);
    }
}
