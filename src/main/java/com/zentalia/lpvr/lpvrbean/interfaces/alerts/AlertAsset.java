package com.zentalia.lpvr.lpvrbean.interfaces.alerts;

/** A sound of an alert: its id and where to fetch it. */
public class AlertAsset {
    private String assetId;
    private String url;

    public String getAssetId() {
        return assetId;
    }

    public String getUrl() {
        return url;
    }
}
