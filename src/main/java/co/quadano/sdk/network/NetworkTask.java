package co.quadano.sdk.network;

import android.content.Context;
import android.os.AsyncTask;

import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.utils.Constants;
import co.quadano.sdk.utils.ServerError;
import co.quadano.sdk.utils.UserInterface;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Map;

/**
 * Request task of the older screens: the endpoint is passed to execute("..."), the request method
 * to the constructor (1 GET, 2 POST, 3 PUT, 4 DELETE). The callback gets the body on a 200, or a
 * ServerError with the status (0 no host, 1 timeout, -1 any other failure).
 */
public class NetworkTask extends AsyncTask<String, Void, Object> {

    public static final int GET = 1;
    public static final int POST = 2;
    public static final int PUT = 3;
    public static final int DELETE = 4;

    /** Base of every endpoint; the setting melreren.backend.url (as for the other tasks) points it at another server. */
    static String baseUrl() {
        return System.getProperty("melreren.backend.url", "https://api.backend.example/");
    }

    private final Context context;
    private final RequestBody mRequestBody;
    private final boolean mShowProgress;
    private final int requestMethod;
    private String apiUrl;
    private CallBackListener mCallbackListener;

    public NetworkTask(Context context, RequestBody mRequestBody, boolean mShowProgress, int requestMethod) {
        this.context = context;
        this.mRequestBody = mRequestBody;
        this.mShowProgress = mShowProgress;
        this.requestMethod = requestMethod;
    }

    public NetworkTask(Context context, boolean mShowProgress, int requestMethod) {
        this(context, null, mShowProgress, requestMethod);
    }

    /** For a task whose endpoint is known when it is made; execute() then takes no argument. */
    public NetworkTask(String apiUrl, Context context, RequestBody mRequestBody, boolean mShowProgress, int requestMethod) {
        this(context, mRequestBody, mShowProgress, requestMethod);
        this.apiUrl = apiUrl;
    }

    public void setCallbackListener(CallBackListener mCallbackListener) {
        this.mCallbackListener = mCallbackListener;
    }

    @Override
    protected void onPreExecute() {
        if (mShowProgress && context != null) {
            UserInterface.showProgress(Constants.isChines ? "加载..." : "Loading...", context);
        }
    }

    @Override
    protected Object doInBackground(String... params) {
        String endpoint = params != null && params.length > 0 ? params[0] : apiUrl;
        if (endpoint == null) {
            return new ServerError(-1);
        }
        String url = baseUrl() + (endpoint.startsWith("/") ? endpoint.substring(1) : endpoint);
        Request.Builder requestBuilder = new Request.Builder().url(url);
        try {
            Map<String, String> headers = ShareGApplication.getShareGAuthorizedHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    requestBuilder.addHeader(header.getKey(), header.getValue() == null ? "" : header.getValue());
                }
            }
            RequestBody body = mRequestBody != null ? mRequestBody : RequestBody.create(null, new byte[0]);
            switch (requestMethod) {
                case GET:
                    requestBuilder.get();
                    break;
                case POST:
                    requestBuilder.post(body);
                    break;
                case PUT:
                    requestBuilder.put(body);
                    break;
                case DELETE:
                    requestBuilder.delete(body);
                    break;
                default:
                    return new ServerError(-1);
            }
            Response response = ShareGApplication.getClient().newCall(requestBuilder.build()).execute();
            String res = response.body().string();
            if (response.code() == 200) {
                return res;
            }
            return new ServerError(response.code(), res);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return new ServerError(0);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            return new ServerError(1);
        } catch (Exception e) {
            e.printStackTrace();
            return new ServerError(-1);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (mShowProgress) {
            UserInterface.hideProgress(context);
        }
        if (mCallbackListener == null) {
            return;
        }
        if (result instanceof ServerError) {
            mCallbackListener.callback(null, (ServerError) result);
        } else {
            mCallbackListener.callback((String) result, null);
        }
    }

    /** The callback forms of the older screens; each one is a CallBackListener. */
    public interface CallbackListener extends CallBackListener {
        void onResponse(String response, ServerError error);

        @Override
        default void callback(String response, ServerError error) {
            onResponse(response, error);
        }
    }

    public interface OnNetworkTaskResponseListener extends CallBackListener {
        void onNetworkTaskResponse(String response, ServerError error);

        @Override
        default void callback(String response, ServerError error) {
            onNetworkTaskResponse(response, error);
        }
    }

    public interface NetworkTaskCallback extends CallBackListener {
        void onTaskCompleted(String response, ServerError error);

        @Override
        default void callback(String response, ServerError error) {
            onTaskCompleted(response, error);
        }
    }
}
