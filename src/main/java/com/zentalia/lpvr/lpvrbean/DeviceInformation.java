/*
 * Mutable holder of per-device strings: versions, name, project, hardware, identifiers,
 * credentials, profile, dsp and fm. MainVersion, SubVersion and dsp start as "0.0", so readers get
 * a version-shaped value before any setter runs. Every other field starts null. Setters store
 * values unchanged, with no parsing or checking.
 */
package com.zentalia.lpvr.lpvrbean;

public class DeviceInformation {
    /**
     * "0.0" stays until setMainVersion is called. Passing null replaces it with null, and the
     * default does not come back.
     */
    private String MainVersion = "0.0";
    private String SubVersion = "0.0";
    private String DeviceName;
    private String Project;
    private String Hardware;
    private String uuid;
    private String Mac;
    private String productid;
    private String clientid;
    private String clientsecret;
    private String Profile;
    /**
     * Shares the "0.0" default with the two version fields. It is the only lowercase field given
     * an initial value.
     */
    private String dsp =  "0.0";
    private String fm;

    public String getMainVersion() {
        return MainVersion;
    }

    public String getSubVersion() {
        return SubVersion;
    }

    public String getDeviceName() {
        return DeviceName;
    }

    public String getProject() {
        return Project;
    }

    public String getHardware() {
        return Hardware;
    }

    public String getUuid() {
        return uuid;
    }

    public String getMac() {
        return Mac;
    }

    public String getProductid() {
        return productid;
    }

    public String getClientid() {
        return clientid;
    }

    public String getClientsecret() {
        return clientsecret;
    }

    public String getProfile() {
        return Profile;
    }

    public String getDsp() {
        return dsp;
    }

    /**
     * Fields named with a capital letter are assigned without this. Lowercase ones such as uuid,
     * productid and dsp need this. because the parameter has the same name.
     */
    public void setMainVersion(String mainVersion) {
        MainVersion = mainVersion;
    }

    public void setSubVersion(String subVersion) {
        SubVersion = subVersion;
    }

    public void setDeviceName(String deviceName) {
        DeviceName = deviceName;
    }

    public void setProject(String project) {
        Project = project;
    }

    public void setHardware(String hardware) {
        Hardware = hardware;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setMac(String mac) {
        Mac = mac;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public void setClientid(String clientid) {
        this.clientid = clientid;
    }

    public void setClientsecret(String clientsecret) {
        this.clientsecret = clientsecret;
    }

    public void setProfile(String profile) {
        Profile = profile;
    }

    public void setDsp(String dsp) {
        this.dsp = dsp;
    }

    public void setFm(String fm) {
        this.fm = fm;
    }

    public String getFm() {
        return fm;
    }

    @Override
    public String toString() {
        // Lists all thirteen fields in declaration order, clientsecret included. Fields never set
        // show their initial value, for example MainVersion='0.0' and DeviceName='null'.
        return "DeviceInformation{" +
                "MainVersion='" + MainVersion + '\'' +
                ", SubVersion='" + SubVersion + '\'' +
                ", DeviceName='" + DeviceName + '\'' +
                ", Project='" + Project + '\'' +
                ", Hardware='" + Hardware + '\'' +
                ", uuid='" + uuid + '\'' +
                ", Mac='" + Mac + '\'' +
                ", productid='" + productid + '\'' +
                ", clientid='" + clientid + '\'' +
                ", clientsecret='" + clientsecret + '\'' +
                ", Profile='" + Profile + '\'' +
                ", dsp='" + dsp + '\'' +
                ", fm='" + fm + '\'' +
                '}';
    }
}
