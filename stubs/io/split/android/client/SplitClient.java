// Stand-in for the Split.io Android SDK (io.split.client:android-client, not served by Maven Central). No Split
// service is reachable from this build, so the client holds no feature-flag definitions: it is ready at once
// (SDK_READY fires on the main thread) and, as the SDK does for a flag it cannot evaluate, every treatment is
// "control".
package io.split.android.client;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.split.android.client.api.Key;
import io.split.android.client.events.SplitEvent;
import io.split.android.client.events.SplitEventTask;

public class SplitClient {
    private static final String CONTROL = "control";

    SplitClient(Key key) {
    }

    public void on(SplitEvent event, SplitEventTask task) {
        new Handler(Looper.getMainLooper()).post(() -> {
            task.onPostExecution(this);
            task.onPostExecutionView(this);
        });
    }

    public String getTreatment(String split) {
        return CONTROL;
    }

    /**
     * Attributes are ignored here; the real SDK matches targeting rules against them.
     */
    public Map<String, SplitResult> getTreatmentsWithConfig(List<String> splits, Map<String, Object> attributes) {
        Map<String, SplitResult> out = new HashMap<>();
        for (String s : splits) out.put(s, new SplitResult(getTreatment(s)));
        return out;
    }
}
