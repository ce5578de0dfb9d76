/*
 * Holds the result of an OTA update check: remote firmware main, sub and DSP version strings,
 * flags for whether each kind of update exists and whether a download succeeded, a release date,
 * release notes and a list of download URLs. Apart from getters and setters, the only logic is
 * getDownloadUrl, which scans that list for either a cxdish package or an .ota/.bin firmware file.
 * The list must be set with setFirmwareUrl before the lookup can return anything but an empty
 * string. The nested ReleaseNoteBean carries two note texts, zhHans and en, and is also used by
 * OtaNotifyEntity.
 */
package com.zentalia.lpvr.lpvrbean;

import java.util.List;

public class OtaEntity {

    private int status;
    /**
     * 更新文件数量
     */
    private int otaFileCount;
    private String project;//工程环境字段
    private boolean downloadSuccess;//是否下载成功
    //新旧版本比较，判断是否有更新的结果
    private boolean hasUpdate;
    /**
     * Set independently of hasUpdate; nothing in this class derives any of the three flags from
     * the others or from the version strings.
     */
    private boolean hasDspUpdate;
    private boolean hasFWUpdate;
    //最新firmware version
    private String remoteMainVersion = "0.0";
    /**
     * Like the other two remote versions, this starts as "0.0", so its getter returns that rather
     * than null until a setter runs.
     */
    private String remoteSubVersion = "0.0";
    //最新Dsp version
    private String remoteDspVersion = "0.0";

    private String releaseDate;
    private ReleaseNoteBean releaseNote;
    /**
     * May mix cxdish packages and firmware files; if it is null or empty, getDownloadUrl returns
     * an empty string.
     */
    private List<String> firmwareUrl;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public boolean isDownloadSuccess() {
        return downloadSuccess;
    }

    public void setDownloadSuccess(boolean downloadSuccess) {
        this.downloadSuccess = downloadSuccess;
    }

    public boolean isHasUpdate() {
        return hasUpdate;
    }

    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    public void setRemoteDspVersion(String dspVersion) {
        this.remoteDspVersion = dspVersion;
    }

    public String getRemoteDspVersion() {
        return remoteDspVersion;
    }

    public void setHasDspUpdate(boolean hasDspUpdate) {
        this.hasDspUpdate = hasDspUpdate;
    }

    public boolean isHasDspUpdate() {
        return hasDspUpdate;
    }

    public void setHasFWUpdate(boolean hasFWUpdate) {
        this.hasFWUpdate = hasFWUpdate;
    }

    public boolean isHasFWUpdate() {
        return hasFWUpdate;
    }

    /**
     * @return 下载地址，没有匹配时返回空串
     * @description(isCxdish为true时取cxdish文件，否则取.ota/.bin固件文件)
     */
    public String getDownloadUrl(boolean isCxdish) {
        if (firmwareUrl != null && !firmwareUrl.isEmpty()) {
            // The first URL in list order that fits is returned, so with two .bin entries the
            // earlier one wins.
            for (String url : firmwareUrl) {
                // The match ignores case and can fall anywhere in the URL, so Fw_CXDISH_Pack.zip
                // is picked when isCxdish is true, whatever its extension.
                if (isCxdish && url.toLowerCase().contains("cxdish_pack")) {
                    return url;
                }
                // For firmware, any URL containing cxdish_pack is skipped even if it ends in .bin.
                // The extension must also be the very end: FW.BIN matches, fw.bin?x=1 does not.
                if (!isCxdish && !url.toLowerCase().contains("cxdish_pack")) {
                    if (url.toLowerCase().endsWith(".ota") || url.toLowerCase().endsWith(".bin")) {
                        return url;
                    }
                }
            }
        }
        // Returns an empty string rather than null when no URL matched.
        return "";
    }

    /**
     * Stored as given; it is not kept in step with the size of firmwareUrl.
     */
    public void setOtaFileCount(int otaFileCount) {
        this.otaFileCount = otaFileCount;
    }

    public int getOtaFileCount() {
        return otaFileCount;
    }

    public String getRemoteMainVersion() {
        return remoteMainVersion;
    }

    public void setRemoteMainVersion(String remoteMainVersion) {
        this.remoteMainVersion = remoteMainVersion;
    }

    public String getRemoteSubVersion() {
        return remoteSubVersion;
    }

    public void setRemoteSubVersion(String remoteSubVersion) {
        this.remoteSubVersion = remoteSubVersion;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public ReleaseNoteBean getReleaseNote() {
        return releaseNote;
    }

    public void setReleaseNote(ReleaseNoteBean releaseNote) {
        this.releaseNote = releaseNote;
    }

    public List<String> getFirmwareUrl() {
        return firmwareUrl;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list change what
     * getDownloadUrl finds.
     */
    public void setFirmwareUrl(List<String> firmwareUrl) {
        this.firmwareUrl = firmwareUrl;
    }

    @Override
    public String toString() {
        // Prints the release note through its own toString and the URL list through List.toString;
        // null fields show as null.
        return "OtaEntity{" +
                "status=" + status +
                ", otaFileCount=" + otaFileCount +
                ", project='" + project + '\'' +
                ", downloadSuccess=" + downloadSuccess +
                ", hasUpdate=" + hasUpdate +
                ", hasDspUpdate=" + hasDspUpdate +
                ", hasFWUpdate=" + hasFWUpdate +
                ", remoteMainVersion='" + remoteMainVersion + '\'' +
                ", remoteSubVersion='" + remoteSubVersion + '\'' +
                ", remoteDspVersion='" + remoteDspVersion + '\'' +
                ", releaseDate='" + releaseDate + '\'' +
                ", releaseNote=" + releaseNote +
                ", firmwareUrl=" + firmwareUrl +
                '}';
    }

    /**
     * Static, so it can be built without an OtaEntity instance, as OtaNotifyEntity's releaseNote
     * field does.
     */
    public static class ReleaseNoteBean {

        private String zhHans;
        private String en;


        public String getZhHans() {
            return zhHans;
        }

        public void setZhHans(String zhHans) {
            this.zhHans = zhHans;
        }

        public String getEn() {
            return en;
        }

        public void setEn(String en) {
            this.en = en;
        }

        @Override
        public String toString() {
            return "ReleaseNoteBean{" +
                    "zhHans='" + zhHans + '\'' +
                    ", en='" + en + '\'' +
                    '}';
        }
    }

}
