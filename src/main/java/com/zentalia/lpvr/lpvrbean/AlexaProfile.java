/*
 * Holds one set of credentials for a project: clientId, productId, clientSecret and amazonId, all
 * plain strings given to the constructor and replaceable through setters. No value is checked, so
 * any field may be null or empty.
 */
package com.zentalia.lpvr.lpvrbean;

public class AlexaProfile {
    /**
     * Unique values assigned for each product and client
     */
    private String clientId;
    private String productId;
    private String clientSecret;
    private String amazonId;
    private String project;
    
    /**
     * The parameters come in a different order from the fields: project first, then clientId,
     * productId, clientSecret, amazonId. A caller who passes values in field order will put them
     * in the wrong fields.
     */
    public AlexaProfile(String project, String clientId, String productId, String clientSecret, String amazonId){
        this.project = project;
        this.clientId = clientId;
        this.productId = productId;
        this.clientSecret = clientSecret;
        this.amazonId = amazonId;

    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String getClientId() {
        return clientId;
    }

    public String getProductId() {
        return productId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getProject() {
        return project;
    }

    public void setAmazonId(String amazonId) {
        this.amazonId = amazonId;
    }

    public String getAmazonId() {
        return amazonId;
    }

    @Override
    public String toString() {
        // Every field is written out as it is, clientSecret included, and a null field prints as
        // null inside its quotes, for example clientId='null'.
        return "AlexaProfile{" +
                "project='" + project + '\'' +
                ", clientId='" + clientId + '\'' +
                ", productId='" + productId + '\'' +
                ", clientSecret='" + clientSecret + '\'' +
                ", amazonId='" + amazonId + '\'' +
                '}';
    }
}
