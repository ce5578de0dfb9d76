/*
 * Merges the partitions of one or more parsed PartInfo images into one ordered list and encodes
 * that list once at construction. Handshake and per-sector command payloads are built on request
 * through ActionsOTADataUtil. A lookup by partition id goes to the first PartInfo whose hasPart
 * matches, and an unknown id throws IllegalArgumentException. The list order set here decides
 * isLastPart and getNextPartId.
 */
package com.zentalia.lpvr.blelib.ota.actions.bean;

import com.zentalia.lpvr.blelib.ota.actions.utils.ActionsOTADataUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ShakeDataBean {

    private final String TAG = "ShakeDataBean";

    private short sequenceId;
    private short packageId;
    private String version = "00.0";
    private int randomSeed;
    private byte[] shakeData;

    private List<PartitionInfo> partitionList = new ArrayList<>();
    private List<PartInfo> partInfos = new ArrayList<>();
    public ShakeDataBean(List<PartInfo> parts) {
        // One random seed per instance goes into every handshake payload it builds.
        randomSeed = new Random().nextInt();
        addPartInfos(parts);
        // Must come after addPartInfos because it reads partInfos. Each PartInfo needs
        // parseFirmware done beforehand, or it contributes no partitions.
        buildShakeData();
    }

    private void addPartInfos(List<PartInfo> parts) {
        if (null != parts && parts.size() > 0) {
            partInfos.addAll(parts);
        }
    }

    private void buildShakeData() {
        for (PartInfo partBean:partInfos) {
            partitionList.addAll(partBean.getPartitions());
        }
        shakeData = ActionsOTADataUtil.encodePartitionData(partitionList);
    }

    /**
     * 当小于0，刚好有个分区id为0xFF,所以uint（-1）可以做标识符
     */
    public byte[] getShakeData(byte partId) {
        String message = "getShakeData() called with: partId = [" + partId + "]";
        // 0xFF, which is the byte -1, stands for all partitions and needs no lookup; any other id
        // must belong to one of the parts. Both paths encode the same shakeData.
        if (partId == getAllPartId()) {
            return ActionsOTADataUtil.encodeShakeData(sequenceId, packageId, version, randomSeed, partId, shakeData);
        } else {
            for (PartInfo partBean : partInfos) {
                if (partBean.hasPart(partId)) {
                    return ActionsOTADataUtil.encodeShakeData(sequenceId, packageId, version, randomSeed, partId, shakeData);
                }
            }
        }
        throw new IllegalArgumentException("No such part with partId " + partId);
    }

    public byte[] getPartData(byte partId,  short packageId) {
        for (PartInfo partBean : partInfos) {
            if (partBean.hasPart(partId)) {
                // The sector comes from the first part that holds the id and is wrapped by
                // encodeCommand with the same packageId.
                return ActionsOTADataUtil.encodeCommand(packageId, partBean.readSector(partId, packageId));
            }
        }
        throw new IllegalArgumentException("No such part data with partId: " + partId + " and packageId: " + packageId);
    }

    public void releaseParts() {
        for (PartInfo partBean:partInfos) {
            // After closing, readSector calls only log the failure and return zero-filled buffers.
            partBean.close();
        }
    }

    /**
     * Compares against the last entry of the merged list, and throws IndexOutOfBoundsException
     * when no partitions were loaded.
     */
    public boolean isLastPart(byte partId) {
        //判断是否最后一个包的时候要判断这个是第几个分区，然后从分区列表里面获取是否最后一个就知道了
        return partId == partitionList.get(partitionList.size() - 1).getPartId();
    }

    public int getPartSectorCount(byte partId) {
        for (PartInfo partBean : partInfos) {
            if (partBean.hasPart(partId)) {
                return partBean.getSectorCount(partId);
            }
        }
        throw new IllegalArgumentException("No such part with partId " + partId);
    }

    public byte getAllPartId() {
        return (byte) 0xFF;
    }

    public byte getNextPartId(byte currentPartId) {
        // For ids [1, 2, 5], the next of 2 is 5, while the next of 5 throws because no entry
        // follows it.
        for (int i = 0; i < partitionList.size(); i++) {
            if (currentPartId == partitionList.get(i).getPartId()) {
                if (i < partitionList.size() - 1) {
                    return partitionList.get(i + 1).getPartId();
                }
            }
        }
        throw new IllegalArgumentException("No more next part with this current partId " + currentPartId);
    }
}
