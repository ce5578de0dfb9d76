/*
 * Carries an update notice that pairs the current main, sub and DSP versions with the new ones.
 * Alongside them it holds a type string, release date, reboot flag, release notes, one firmware
 * URL, one DSP URL and an optional OtaEntity. It has only getters, setters and toString, and no
 * field is computed from another: current and new versions are never compared here, and the URLs
 * are not taken from the nested OtaEntity. Every String starts as null and reboot as false until
 * set.
 */
package com.zentalia.lpvr.lpvrbean;

public class OtaNotifyEntity {
    private String type;
    private String mainVersion;
    private String subVersion;
    private String dspVersion;
    private String newMainVersion;
    private String newSubVersion;
    private String newDspVersion;
    private String releaseDate;
    private boolean reboot;
    /**
     * 更新内容
     */
    private OtaEntity.ReleaseNoteBean releaseNote;

    /**
     * Firmware download address
     */
    private String firmwareUrl;
    /**
     * DSP download address
     */
    private String dspUrl;

    /**
     * Held as a reference; its versions are not copied into mainVersion, newMainVersion or the
     * other version fields.
     */
    private OtaEntity otaEntity;


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMainVersion() {
        return mainVersion;
    }

    public void setMainVersion(String mainVersion) {
        this.mainVersion = mainVersion;
    }

    public String getSubVersion() {
        return subVersion;
    }

    public void setSubVersion(String subVersion) {
        this.subVersion = subVersion;
    }

    public String getNewMainVersion() {
        return newMainVersion;
    }

    public void setNewMainVersion(String newMainVersion) {
        this.newMainVersion = newMainVersion;
    }

    public String getNewSubVersion() {
        return newSubVersion;
    }

    public void setNewSubVersion(String newSubVersion) {
        this.newSubVersion = newSubVersion;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public boolean isReboot() {
        return reboot;
    }

    public void setReboot(boolean reboot) {
        this.reboot = reboot;
    }

    public OtaEntity.ReleaseNoteBean getReleaseNote() {
        return releaseNote;
    }

    public void setReleaseNote(OtaEntity.ReleaseNoteBean releaseNote) {
        this.releaseNote = releaseNote;
    }

    public String getFirmwareUrl() {
        return firmwareUrl;
    }

    public void setFirmwareUrl(String firmwareUrl) {
        this.firmwareUrl = firmwareUrl;
    }

    public String getDspUrl() {
        return dspUrl;
    }

    public void setDspUrl(String dspUrl) {
        this.dspUrl = dspUrl;
    }

    public void setOtaEntity(OtaEntity otaEntity) {
        this.otaEntity = otaEntity;
    }

    public OtaEntity getOtaEntity() {
        return otaEntity;
    }

    public void setDspVersion(String dspVersion) {
        this.dspVersion = dspVersion;
    }

    public void setNewDspVersion(String newDspVersion) {
        this.newDspVersion = newDspVersion;
    }

    public String getDspVersion() {
        return dspVersion;
    }

    public String getNewDspVersion() {
        return newDspVersion;
    }

    @Override
    public String toString() {
        // Nests otaEntity's full toString, so the text grows with that object's URL list and
        // notes; a null otaEntity prints as null.
        return "OtaNotifyEntity{" +
                "type='" + type + '\'' +
                ", mainVersion='" + mainVersion + '\'' +
                ", subVersion='" + subVersion + '\'' +
                ", dspVersion='" + dspVersion + '\'' +
                ", newMainVersion='" + newMainVersion + '\'' +
                ", newSubVersion='" + newSubVersion + '\'' +
                ", newDspVersion='" + newDspVersion + '\'' +
                ", releaseDate='" + releaseDate + '\'' +
                ", reboot=" + reboot +
                ", releaseNote=" + releaseNote +
                ", firmwareUrl='" + firmwareUrl + '\'' +
                ", dspUrl='" + dspUrl + '\'' +
                ", otaEntity=" + otaEntity +
                '}';
    }


}
