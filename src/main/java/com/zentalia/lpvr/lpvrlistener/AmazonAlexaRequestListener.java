package com.zentalia.lpvr.lpvrlistener;

/** The outcome of the Amazon sign-in page: the authorization code, a cancel or a failure. */
public interface AmazonAlexaRequestListener {
    void onSuccess(String code);

    void onCancel();

    void onFailure(Exception e);
}
