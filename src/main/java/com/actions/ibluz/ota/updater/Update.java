/*
 * Collects the sources of an update through Builder: a firmware file, files keyed by part id, and
 * extra PartSource objects. build checks them against a part configuration, which is a default one
 * when none is given, and wraps them with a listener in an Update. The accessors read security
 * data, the verify flag, the module number and the version from the first FirmwareSource in the
 * list, and OTAUpdater reads the sources and listener through the protected getters.
 */
package com.actions.ibluz.ota.updater;

import android.content.Context;

import com.actions.ibluz.ota.data.xml.XmlPartConfig;
import com.actions.ibluz.ota.data.xml.XmlPartParam;
import com.actions.ibluz.ota.data.xml.XmlPartSub;

import firmware.parts.FirmwareSource;
import firmware.parts.PartFileSource;
import firmware.parts.PartSource;

import app.firmware.ByteUtils;
import app.firmware.FileNameUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Update {
    private final OnUpdateListener listener;
    private final List<PartSource> partManagers;
    /**
     * Returned as module number and file version when no FirmwareSource is present.
     */
    public static final String NORMAL_PART = "普通分区";

    private Update(OnUpdateListener listener, List<PartSource> partManagers) {
        this.listener = listener;
        this.partManagers = partManagers;
    }
    /**
     * Each adder checks its argument at once and throws, so bad input fails before build; listener
     * accepts null.
     */
    public static class Builder {
        private OnUpdateListener listener;
        private String firmwarePath;
        private HashMap<Byte, String> filePaths = new HashMap<>();
        private UpdatePartConfig partConfig;
        private List<PartSource> extraPartManagers = new ArrayList<>();

        /**
         * Paths are kept in a HashMap keyed by part id, so a second call with the same id replaces
         * the earlier path.
         */
        public Builder addFile(byte partId, String filePath) {
            ByteUtils.requireNotNull(filePath, "filePath == null");
            if (!new File(filePath).exists()) {
                throw new IllegalArgumentException("file not exists");
            }
            this.filePaths.put(ByteUtils.requireNotNull(partId,"partId == null"), filePath);
            return this;
        }

        /**
         * Copies the stream to firmware.OTA in the app's files directory, deleting any earlier
         * copy first, so each call overwrites the same file; it throws when no file exists after
         * the copy.
         */
        public Builder addFirmware(InputStream firmwareInputStream, Context context) {
            ByteUtils.requireNotNull(firmwareInputStream, "firmwareInputStream == null");
            ByteUtils.requireNotNull(context, "context == null");
            String firmwarePath = context.getFilesDir().getAbsolutePath() + "/firmware.OTA";
            File firmware = new File(firmwarePath);
            if (firmware.exists()) firmware.delete();
            FileNameUtils.copyStreamToFile(firmwareInputStream, firmware);
            if (!firmware.exists()) {
                throw new IllegalArgumentException("firmware not exists");
            }
            this.firmwarePath = firmwarePath;
            return this;
        }

        /**
         * Only existence is checked here; the contents are read when build creates the
         * FirmwareSource.
         */
        public Builder addFirmware(String firmwarePath) {
            ByteUtils.requireNotNull(firmwarePath, "firmwarePath ==null");
            if (!new File(firmwarePath).exists()) {
                throw new IllegalArgumentException("firmware not exists");
            }
            this.firmwarePath = firmwarePath;
            return this;
        }

        /**
         * Extra sources are appended after the firmware and file sources, in the order they were
         * added.
         */
        public Builder addPartManager(PartSource partManager) {
            this.extraPartManagers.add(ByteUtils.requireNotNull(partManager, "partManager == null"));
            return this;
        }


        public Builder listener(OnUpdateListener listener) {
            this.listener = listener;
            return this;
        }


        public Builder partConfig(UpdatePartConfig updatePartConfig) {
            ByteUtils.requireNotNull(updatePartConfig, "updatePartConfig == null");
            this.partConfig = updatePartConfig;
            return this;
        }

        /**
         * Throws when no firmware, file or extra source was given. Otherwise it resolves the
         * configuration, validates each file, and builds the source list in a fixed order:
         * firmware, then files, then extras.
         */
        public Update build() {
            if (this.firmwarePath == null && this.filePaths.isEmpty() && this.extraPartManagers.isEmpty()) {
                throw new NullPointerException("Nothing to update.");
            }
            List<XmlPartConfig> partConfigList = new ArrayList<>();
            // Default configuration: part ids 1, 2, 16 and 17, with the hex values 0x10000,
            // 0x200000, 0x100000 and 0x100000 passed to XmlPartParam; parts 16 and 17 each list
            // one sub-entry by file name.
            if (partConfig == null) {
                //设置默认的brec分区、lfi分区、第一个数据分区、第二个数据分区
                //config1
                XmlPartParam partParam1 = new XmlPartParam(1,"0x10000");
                XmlPartConfig partConfig1 = new XmlPartConfig("brec是第一分区，允许最大大小64KB", 1, partParam1, null);
                //config2
                XmlPartParam partParam2 = new XmlPartParam(1,"0x200000");
                XmlPartConfig partConfig2 = new XmlPartConfig("lfi是第二个分区，允许最大大小2M", 2, partParam2, null);
                //config3
                XmlPartParam partParam3 = new XmlPartParam(1,"0x100000");
                ArrayList<XmlPartSub> partSubs1 = new ArrayList<>();
                XmlPartSub xmlPartSub1 = new XmlPartSub("alarm1.mp3");
                partSubs1.add(xmlPartSub1);
                XmlPartConfig partConfig3 = new XmlPartConfig("第一个数据分区，允许最大大小1M", 16, partParam3, partSubs1);
                //config4
                XmlPartParam partParam4 = new XmlPartParam(1,"0x100000");
                ArrayList<XmlPartSub> partSubs2 = new ArrayList<>();
                XmlPartSub xmlPartSub2 = new XmlPartSub("alarm2.mp3");
                partSubs2.add(xmlPartSub2);
                XmlPartConfig partConfig4 = new XmlPartConfig("第二个数据分区，允许最大大小1M", 17, partParam4, partSubs2);

                partConfigList.add(partConfig1);
                partConfigList.add(partConfig2);
                partConfigList.add(partConfig3);
                partConfigList.add(partConfig4);
                try {
                    partConfig = new UpdatePartConfig(partConfigList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //检查设置的分区id是否存在 file size limit
            if (filePaths != null) {
                // Each file must use a part id the configuration accepts and fit that part's size
                // limit; the file length is cast to int before the check.
                for (Map.Entry<Byte, String> entry : filePaths.entrySet()) {
                    File file = new File(entry.getValue());
                    if (!partConfig.isValidFilePartId(entry.getKey())) {
                        throw new IllegalArgumentException("file part id "+entry.getKey()+" not valid");
                    }
                    if (!partConfig.isValidFilePartSize(entry.getKey(), (int) file.length())) {
                        throw new IllegalArgumentException("file part with id " + entry.getKey() + " has a max size limit " + partConfig.getPartMaxSize(entry.getKey()) + " , your file is too large");
                    }
                }
            }
            List<PartSource> managers = new ArrayList<>();
            if (this.firmwarePath != null) {
                try {
                    // Any failure while reading the firmware becomes an IllegalArgumentException,
                    // so a bad file fails here rather than during the update.
                    FirmwareSource firmwareSource = new FirmwareSource(this.firmwarePath, partConfig);
                    managers.add(firmwareSource);
                } catch (Exception e) {
                    throw new IllegalArgumentException("Init firmware fail, invalid firmware file.");
                }
            }
            if (filePaths != null && filePaths.size() > 0) {
                // All per-part files share a single PartFileSource.
                PartFileSource partFileSource = new PartFileSource(this.filePaths, partConfig);
                managers.add(partFileSource);
            }
            if (extraPartManagers != null && extraPartManagers.size() > 0) {
                managers.addAll(extraPartManagers);
            }
            // A separate list is handed to Update, so adding sources to the builder afterwards
            // does not change a built Update.
            List<PartSource> managerList = new ArrayList<>(managers);
            String temp = "build: " + managerList.size();
            return new Update(this.listener, managerList);
        }
    }

    /**
     * Returns the security data of the first FirmwareSource in list order, or null when there is
     * none; OTAUpdater sends it in the verify packet.
     */
    public byte[] getVerifyData() {
        for (PartSource manager : partManagers) {
            if (manager instanceof FirmwareSource) {
                byte[] securityData = ((FirmwareSource) manager).getSecurityData();
                return securityData;
            }
        }
        return null;
    }

    /**
     * Returns false without a FirmwareSource, which makes OTAUpdater skip the verify packet.
     */
    public boolean isVerifyMagic() {
        for (PartSource manager : partManagers) {
            if (manager instanceof FirmwareSource) {
                boolean dmaMagic = ((FirmwareSource) manager).isDmaMagic();
                return dmaMagic;
            }
        }
        return false;
    }

    /**
     * Falls back to NORMAL_PART when only part files or extra sources were given, as
     * getFileVersion does.
     */
    public String getModuleNum() {
        for (PartSource manager : partManagers) {
            if (manager instanceof FirmwareSource) {
                String moduleNum = ((FirmwareSource) manager).getModuleNum();
                return moduleNum;
            }
        }
        return NORMAL_PART;
    }

    public String getFileVersion() {
        for (PartSource manager : partManagers) {
            if (manager instanceof FirmwareSource) {
                String caseVersion = ((FirmwareSource) manager).getCaseVersion();
                return caseVersion;
            }
        }
        return NORMAL_PART;
    }

    protected List<PartSource> getPartManagers() {
        return this.partManagers;
    }

    protected OnUpdateListener getListener() {
        return listener;
    }
}
