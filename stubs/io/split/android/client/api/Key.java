// Stand-in for the Split.io Android SDK (io.split.client:android-client, not served by Maven Central): the traffic key.
package io.split.android.client.api;

public class Key {
    private final String matchingKey;
    private final String bucketingKey;

    public Key(String matchingKey, String bucketingKey) {
        this.matchingKey = matchingKey;
        this.bucketingKey = bucketingKey;
    }
}
