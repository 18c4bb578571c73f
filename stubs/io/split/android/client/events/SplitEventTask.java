// Stand-in for the Split.io Android SDK (io.split.client:android-client, not served by Maven Central): work to run
// when an event fires; onPostExecution first, then onPostExecutionView.
package io.split.android.client.events;

import io.split.android.client.SplitClient;

public abstract class SplitEventTask {
    public void onPostExecution(SplitClient client) {
    }

    public void onPostExecutionView(SplitClient client) {
    }
}
