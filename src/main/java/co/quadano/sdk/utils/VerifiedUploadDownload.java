/*
 * Measures throughput and reports it to the backend. downloadSpeed times a GET of a fixed file and
 * computes megabytes per second. On success or network failure it goes on to uploadSpeed, which
 * posts a JPEG of a bundled drawable and times that. The upload's response handler passes both
 * rates to connectedWifiUpdate, which posts them for the hotspot held by HotspotDetailsFragment.
 * The two phases share startTime, endTime and fileSize, so the upload is started only from within
 * the download callbacks.
 */
package co.quadano.sdk.utils;

import ai.api.util.VoiceActivityDetector;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.util.Base64;

import co.quadano.sdk.R;
import co.quadano.sdk.network.NetworkTask;
import co.quadano.sdk.ui.fragments.HotspotDetailsFragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifiedUploadDownload extends Service {

    OkHttpClient client = new OkHttpClient();
    long startTime;
    long endTime;

    long fileSize;
    Double uploadTime;
    /**
     * Both rates start at 0.0; a failed download leaves downloadTime at 0.0 in the report.
     */
    Double downloadTime = uploadTime	 = 0.0;

    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/*jpg");
    Context mContext;
    /**
     * Constructed directly with a context, which supplies resources and the network task.
     */
    public VerifiedUploadDownload(Context context) {
        mContext	= context;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    public void downloadSpeed() {

        Request request = new Request.Builder().url(Constants.FILE_DOWNLOAD).build();
        startTime	= System.currentTimeMillis();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                android.util.Log.d(VoiceActivityDetector.TAG, "Speed-->: Download Failed" + e.getMessage());
                uploadSpeed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx response throws here, so uploadSpeed is not called and nothing is
                // reported.
                if (!response.isSuccessful())
                    throw new IOException("Unexpected code " + response);

                Headers responseHeaders = response.headers();
                for (int i = 0, size = responseHeaders.size(); i < size; i++) {
                    android.util.Log.d(VoiceActivityDetector.TAG, responseHeaders.name(i) + ": " + responseHeaders.value(i));
                }

                InputStream input = response.body().byteStream();
                try {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                    int nRead;
                    byte[] data = new byte[1024];

                    while ((nRead = input.read(data)) != -1) {
                        buffer.write(data, 0, nRead);
                    }

                    data = buffer.toByteArray();

                    // The body is fully buffered to count its bytes, so the timing includes
                    // reading it.
                    fileSize	= buffer.size();

                } finally {
                    input.close();
                }

                endTime		= System.currentTimeMillis();

                double diff=  Math.floor(endTime - startTime); //in millisecond
                double        time = (diff/1000);

                // This is megabytes (1024 * 1024 bytes) per second. For example, 2,097,152 bytes
                // in 4000 ms gives 2 / 4 = 0.5.
                downloadTime 	= ((fileSize/(1024.0 * 1024))/time);

                uploadSpeed();
            }
        });
    }

    public void uploadSpeed() {

        Resources res	        = mContext.getResources();
        Bitmap src		        = BitmapFactory.decodeResource(res, R.drawable.ic_notification_melreren);

        client = new OkHttpClient.Builder().build();

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        src.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] byte_arr = stream.toByteArray();
        String image_str = Base64.encodeToString(byte_arr, Base64.DEFAULT);

        // Overwrites the download byte count with the JPEG size; the download rate has already
        // been computed by this point.
        fileSize = stream.size();

        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("img", "sample_img.png", RequestBody.create(MEDIA_TYPE_PNG, byte_arr))
                .build();

        Request request 	= new Request.Builder().url(Constants.FILE_UPLOAD)
                .post(requestBody)
                .build();

        startTime	= System.currentTimeMillis();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                android.util.Log.d(VoiceActivityDetector.TAG, "Speed-->: Upload Failed" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                endTime		= System.currentTimeMillis();

                double diff=  Math.floor(endTime - startTime); //in millisecond
                double        time = (diff/1000);

                uploadTime	= ((fileSize/(1024.0 * 1024)/time));
                connectedWifiUpdate(uploadTime, downloadTime);
            }
        });
    }

    public void connectedWifiUpdate(Double u_speed, Double d_speed) {

        // Resets both rates so the next run starts at 0.0; the arguments still hold the values to
        // send.
        downloadTime = uploadTime = 0.0;

        JSONObject object = new JSONObject();
        try {
            // Without a selected hotspot, nothing is posted.
            if(HotspotDetailsFragment.hotspotDataDetails == null){
                return;
            }
            object.put("ipassMobileId",  HotspotDetailsFragment.hotspotDataDetails.getId());
            object.put("uploadSpeed", u_speed);
            object.put("downloadSpeed", d_speed);
            object.put("isInAppPurchase", "true");



        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body uses the com.squareup.okhttp types that NetworkTask accepts. If a put above
        // failed, the partly filled object is still posted.
        com.squareup.okhttp.MediaType JSON = com.squareup.okhttp.MediaType.parse("application/json; charset=utf-8");
        android.util.Log.d("Wifi_Update" , "API--> "+object.toString());
        com.squareup.okhttp.RequestBody body = com.squareup.okhttp.RequestBody.create(JSON, object.toString());

        NetworkTask task = new NetworkTask(mContext, body,false, NetworkTask.POST);
        // The server's reply is ignored.
        task.setCallbackListener((response, error) -> {

        });
        task.execute("ipassMobile/updateDownloadUploadSpeed");
    }
}
