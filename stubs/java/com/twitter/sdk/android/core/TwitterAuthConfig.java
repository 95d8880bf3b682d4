/*
 * Stand-in for Twitter Kit: the app's consumer key and secret.
 */
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    private final String consumerKey, consumerSecret;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        if (consumerKey == null || consumerSecret == null)
            throw new IllegalArgumentException("TwitterAuthConfig must not be created with null consumer key or secret.");
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }

    public String getConsumerKey() {
        return consumerKey;
    }

    public String getConsumerSecret() {
        return consumerSecret;
    }
}
