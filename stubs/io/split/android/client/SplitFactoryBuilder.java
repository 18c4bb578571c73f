// Stand-in for the Split.io Android SDK (io.split.client:android-client, not served by Maven Central).
package io.split.android.client;

import android.content.Context;

import io.split.android.client.api.Key;

public class SplitFactoryBuilder {
    public static SplitFactory build(String sdkKey, Key key, SplitClientConfig config, Context context) {
        return new SplitFactory(key);
    }
}
