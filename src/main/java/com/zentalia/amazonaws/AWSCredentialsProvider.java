package com.zentalia.amazonaws;

/** Hands out the credentials that requests are signed with. */
public interface AWSCredentialsProvider extends com.amazonaws.auth.AWSCredentialsProvider {
    @Override
    AWSCredentials getCredentials();
}
