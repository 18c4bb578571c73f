// Stand-in for the Split.io Android SDK (io.split.client:android-client, not served by Maven Central).
package io.split.android.client;

import io.split.android.client.api.Key;

public class SplitFactory {
    private final SplitClient client;

    SplitFactory(Key key) {
        client = new SplitClient(key);
    }

    public SplitClient client() {
        return client;
    }
}
