// Stand-in for the Split.io Android SDK (io.split.client:android-client, not served by Maven Central).
package io.split.android.client;

public class SplitResult {
    private final String treatment;

    SplitResult(String treatment) {
        this.treatment = treatment;
    }

    public String treatment() {
        return treatment;
    }
}
