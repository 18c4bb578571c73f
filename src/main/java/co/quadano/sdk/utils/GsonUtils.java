package co.quadano.sdk.utils;

import com.google.gson.Gson;

/**
 * One shared Gson for reading the API responses.
 */
public class GsonUtils {
    private static GsonUtils instance;
    private final Gson gson = new Gson();

    /**
     * Synchronized so two threads cannot each create an instance.
     */
    public static synchronized GsonUtils getInstance() {
        if (instance == null) instance = new GsonUtils();
        return instance;
    }

    public <T> T fromJson(String json, Class<T> classOfT) {
        // Gson throws JsonSyntaxException on malformed json.
        return gson.fromJson(json, classOfT);
    }
}
