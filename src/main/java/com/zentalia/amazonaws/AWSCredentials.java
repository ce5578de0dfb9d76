package com.zentalia.amazonaws;

/** An AWS access key and its secret, as AWS's own credentials. */
public interface AWSCredentials extends com.amazonaws.auth.AWSCredentials {
}
