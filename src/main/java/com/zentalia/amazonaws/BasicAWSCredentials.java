package com.zentalia.amazonaws;

/** A fixed access key and secret. */
public class BasicAWSCredentials extends com.amazonaws.auth.BasicAWSCredentials implements AWSCredentials {
    public BasicAWSCredentials(String accessKey, String secretKey) {
        super(accessKey, secretKey);
    }
}
