package co.quadano.sdk.network;

import android.content.Context;
import android.os.AsyncTask;

import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.utils.Constants;
import co.quadano.sdk.utils.UserInterface;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;

/**
 * Downloads a file (the VPN certificate) from the endpoint passed to execute("..."); the listener
 * gets its content as a stream, or null when the download failed.
 */
public class CertificateDownloadTask extends AsyncTask<String, Void, InputStream> {

    private final Context context;
    private final boolean mShowProgress;
    private FileDownloadListener fileDownloadListener;

    public CertificateDownloadTask(Context context, boolean mShowProgress) {
        this.context = context;
        this.mShowProgress = mShowProgress;
    }

    public void setFileDownloadListener(FileDownloadListener fileDownloadListener) {
        this.fileDownloadListener = fileDownloadListener;
    }

    @Override
    protected void onPreExecute() {
        if (mShowProgress && context != null) {
            UserInterface.showProgress(Constants.isChines ? "加载..." : "Loading...", context);
        }
    }

    @Override
    protected InputStream doInBackground(String... params) {
        String endpoint = params[0];
        Request.Builder requestBuilder = new Request.Builder()
                .url(NetworkTask.baseUrl() + (endpoint.startsWith("/") ? endpoint.substring(1) : endpoint));
        try {
            Map<String, String> headers = ShareGApplication.getShareGAuthorizedHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    requestBuilder.addHeader(header.getKey(), header.getValue() == null ? "" : header.getValue());
                }
            }
            Response response = ShareGApplication.getClient().newCall(requestBuilder.build()).execute();
            byte[] bytes = response.body().bytes();
            return response.code() == 200 ? new ByteArrayInputStream(bytes) : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(InputStream inputStream) {
        if (mShowProgress) {
            UserInterface.hideProgress(context);
        }
        if (fileDownloadListener != null) {
            fileDownloadListener.onSuccess(inputStream);
        }
    }
}
