/*
 * Keeps the six strings passed to its constructor in final fields with matching getters, so a
 * configuration never changes once made. Nothing is checked, so null or empty values pass through
 * as given.
 */
package com.zentalia.lpvr.lpvrbean;

/** A kind of voice headset (its project or name) and the Amazon security profile it signs in with. */
public class LPDeviceConfiguration {
    private final String projectid, devicename, clientid, productid, clientsecret, amazonid;

    /**
     * All six parameters are Strings in declaration order, so swapping two of them still compiles.
     */
    public LPDeviceConfiguration(String projectid, String devicename, String clientid, String productid, String clientsecret, String amazonid) {
        this.projectid = projectid;
        this.devicename = devicename;
        this.clientid = clientid;
        this.productid = productid;
        this.clientsecret = clientsecret;
        this.amazonid = amazonid;
    }

    public String getProjectid() {
        return projectid;
    }

    public String getDevicename() {
        return devicename;
    }

    public String getClientid() {
        return clientid;
    }

    public String getProductid() {
        return productid;
    }

    public String getClientsecret() {
        return clientsecret;
    }

    public String getAmazonid() {
        return amazonid;
    }
}
