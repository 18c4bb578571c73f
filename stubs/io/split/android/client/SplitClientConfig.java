// Stand-in for the Split.io Android SDK (io.split.client:android-client, not served by Maven Central).
package io.split.android.client;

public class SplitClientConfig {
    /**
     * Never read here; the SDK schedules background sync.
     */
    private final boolean synchronizeInBackground;

    private SplitClientConfig(boolean synchronizeInBackground) {
        this.synchronizeInBackground = synchronizeInBackground;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private boolean synchronizeInBackground;

        /** Spelt as the SDK spells it. */
        public Builder sychronizeInBackground(boolean value) {
            synchronizeInBackground = value;
            return this;
        }

        public SplitClientConfig build() {
            return new SplitClientConfig(synchronizeInBackground);
        }
    }
}
