// Stand-in for the Split.io Android SDK (io.split.client:android-client, not served by Maven Central).
package io.split.android.client.events;

public enum SplitEvent {
    SDK_READY
}
