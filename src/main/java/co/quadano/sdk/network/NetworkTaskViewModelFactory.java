package co.quadano.sdk.network;

import android.content.Context;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import java.util.Map;

/**
 * Makes a NetworkTask for one endpoint whose parameters are sent form-encoded.
 */
public class NetworkTaskViewModelFactory {
    private final String apiUrl;
    private final Context context;
    private final int requestMethod;
    private final Map<String, String> params;

    public NetworkTaskViewModelFactory(String apiUrl, Context context, int requestMethod, Map<String, String> params) {
        this.apiUrl = apiUrl;
        this.context = context;
        this.requestMethod = requestMethod;
        this.params = params;
    }

    /**
     * Each call builds a new form, so every task gets its own body.
     */
    public NetworkTask newTask() {
        FormEncodingBuilder form = new FormEncodingBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Entries with a null value are left out of the form rather than sent.
                if (param.getValue() != null) form.add(param.getKey(), param.getValue());
            }
        }
        // No map or an empty map sends no body at all; a map whose values are all null still sends
        // an empty form.
        RequestBody body = params == null || params.isEmpty() ? null : form.build();
        return new NetworkTask(apiUrl, context, body, false, requestMethod);
    }
}
