/*
 * Serves firmware parts that each live in their own file, keyed by part id in the given map. The
 * constructor opens the first key's file as the current part. It also builds one PartInfo per map
 * entry from a short-lived FirmwareFile, with offset 0 and that file's length and checksum. Page
 * counts and page reads reuse the current FirmwareFile and switch to another part's file only when
 * a different id is requested.
 */
package firmware.parts;

import com.actions.ibluz.ota.updater.UpdatePartConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PartFileSource implements PartSource {
    private static final String TAG = "c";
    private HashMap<Byte, String> partPaths;
    private FirmwareFile currentFile;
    private byte currentPartId;
    private UpdatePartConfig config;
    private List<PartInfo> partInfos;


    public PartFileSource(HashMap<Byte, String> partPaths, UpdatePartConfig config) {
        partInfos = new ArrayList<>();
        this.partPaths = partPaths;
        this.config = config;
        loadParts();
    }

    private void loadParts() {
        // firstPartId takes next from the key iterator, so an empty map makes this throw
        // NoSuchElementException. The "first" key, like the order of partInfos, follows HashMap
        // iteration order, and PartManager later treats that order as the part sequence.
        openPart(firstPartId());
        for (Map.Entry<Byte, String> item : partPaths.entrySet()) {
            FirmwareFile partFile = new FirmwareFile(item.getValue());
            PartInfo partInfo = new PartInfo(item.getKey(), partFile.getFileLength(), config.getPartMaxSize(item.getKey()), 0, partFile.getChecksum());
            partInfos.add(partInfo);
            partFile.close();
        }
    }

    private byte firstPartId() {
        Iterator<Byte> it = partPaths.keySet().iterator();
        return it.next();
    }

    @Override
    public int getPageCount(byte partId) {
        if (partId != currentPartId) {
            openPart(partId);
        }
        return currentFile.getPageCount();
    }

    @Override
    public List<PartInfo> getPartInfos() {
        return partInfos;
    }

    @Override
    public byte[] getPartData(byte partId, short packageId) {
        // Switching parts closes the previous FirmwareFile and constructs a new one, which
        // re-reads the whole file to recompute its checksum. Alternating between two parts
        // therefore repeats that full read on every switch.
        if (partId != currentPartId) {
            openPart(partId);
        }
        return currentFile.readPage(packageId);
    }

    @Override
    public void close() {
        if (null != currentFile) {
            currentFile.close();
        }
    }

    @Override
    public boolean hasPart(byte partId) {
        for (byte key : partPaths.keySet()) {
            if (key == partId) {
                return true;
            }
        }
        return false;
    }

    public void openPart(byte partId) {
        String message = "initFileByPartId() called with: partId = [" + partId + "]";
        if (null != currentFile) {
            currentFile.close();
        }
        currentFile = new FirmwareFile(partPaths.get(partId));
        currentPartId = partId;
    }
}
