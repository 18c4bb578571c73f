/*
 * Fetches in-flight Wi-Fi hotspot lists and connection instructions from the backend and caches
 * them in the local database as key/value rows. StartGetHotspot stores the context and issues a
 * GET request, which is tried up to four times. The response text goes to insertAsyncTask. It
 * parses the text on a background thread, queues downloads of instruction images into internal
 * storage and writes each section under its own key. Then, on the main thread, it notifies any
 * registered in-flight and LTE listeners and stops the service.
 */
package co.quadano.sdk.utils;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import co.quadano.sdk.RoomDataBase.InterfaceDB.MelrerenLocalDataInterface;
import co.quadano.sdk.RoomDataBase.Model.MelrerenLocalData;
import co.quadano.sdk.RoomDataBase.MelrerenDB;
import co.quadano.sdk.network.NetworkTask;
import co.quadano.sdk.pojo.InFlightInstructionDetails;
import co.quadano.sdk.pojo.InFlightInstructionDetailsList;
import co.quadano.sdk.pojo.InFlightWifi;
import co.quadano.sdk.pojo.InFlightsHotspotsList;
import co.quadano.sdk.ui.fragments.InFlightSingleton;
import co.quadano.sdk.ui.fragments.LTESingleton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollevel.usage.TrafficCounter;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateInFlightDatas extends IntentService {

    /**
     * Set true in onCreate and false in onDestroy. Because it is static, it can be read without
     * holding an instance.
     */
    public static boolean	isStarted;
    Context mContext;
    OkHttpClient client = new OkHttpClient();
    public UpdateInFlightDatas() {
        super("UpdateInFlightDatas");
    }

    public void onDestroy()
    {
        super.onDestroy();
        isStarted = false;
    }


    public void onCreate()
    {
        super.onCreate();
        isStarted 	= true;
    }

    /**
     * Intent delivery does no work here; fetching begins only when StartGetHotspot is called on an
     * instance.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

    }


    /**
     * mContext must be set first, because the network task, downloadImageFile and image saving all
     * read it. Exceptions raised while starting the request are printed and dropped.
     */
    public void StartGetHotspot(String appVersion, Context context) {
        try {

            mContext = context;
            getInFlightHotspotData(appVersion, 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * index counts attempts, starting at 1. On success with a non-null response, the text is
     * handed to insertAsyncTask; on error, the request is retried. If both values are null,
     * nothing further happens and the service is not stopped.
     */
    public void getInFlightHotspotData(String appVerion, int index) {

        NetworkTask task = new NetworkTask(mContext, false, NetworkTask.GET);
        task.setCallbackListener((response, error) -> {
            if (error == null && response != null) {
                MelrerenDB melrerenDb = MelrerenDB.getDatabase(UpdateInFlightDatas.this);
                insertAsyncTask insertLocalDataAsyncTask = new insertAsyncTask(melrerenDb, appVerion);
                insertLocalDataAsyncTask.execute(response + "");
            }
            else if (error != null) {
                // Attempts 1, 2 and 3 each schedule another attempt. A failing attempt 4 stops the
                // service, so at most four requests are made.
                if (index <= 3) {
                    getInFlightHotspotData(appVerion, index + 1);
                } else {
                    stopSelf();
                }
            }
        });

        task.execute("Inflight/getInstructionsWithInflightHotspots");
    }

    /**
     * Fetches url asynchronously on the shared OkHttp client and writes the body to <fileName>.jpg
     * in the app's files directory. Callers do not wait for the write. The directory path is read
     * from mContext before the call is queued.
     */
    public void downloadImageFile(String url, String fileName) {

        String root	= mContext.getFilesDir().toString();

        Request request = new Request.Builder().url(url).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                android.util.Log.d(TrafficCounter.TAG, "Speed-->: Download Failed" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx response throws here, before any file is created.
                if (!response.isSuccessful())
                    throw new IOException("Unexpected code " + response);

                Headers responseHeaders = response.headers();
                for (int i = 0, size = responseHeaders.size(); i < size; i++) {
                    android.util.Log.d(TrafficCounter.TAG, responseHeaders.name(i) + ": " + responseHeaders.value(i));
                }

                // Canonical paths resolve any ".." parts. A fileName such as "../x" therefore
                // yields a target outside the files directory, which fails the prefix check and is
                // refused. The appended separator also stops a sibling directory whose name merely
                // begins with the same text.
                File baseDir = new File(root).getCanonicalFile();
                File target = new File(root + "/" + fileName+".jpg").getCanonicalFile();
                if (!target.getPath().startsWith(baseDir.getPath() + File.separator))
                    throw new IOException("Invalid file name " + fileName);

                // try-with-resources closes both the body stream and the file, even if the copy
                // throws.
                try (InputStream input = response.body().byteStream();
                     FileOutputStream output = new FileOutputStream(target)) {
                    IOUtils.copy(input, output);
                }

            }
        });

    }

    /**
     * Loads urlImage with Picasso and saves the bitmap through saveImage as a PNG named
     * mainFolderName. The failure and placeholder callbacks do nothing.
     */
    private void downloadImageFromUrl(String urlImage, String mainFolderName) {

        Picasso.with(this).load(urlImage).into(new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                //save image to folder
                saveImage(mContext, bitmap, mainFolderName);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        });

    }


    /**
     * Downloads on a worker thread and saves on the main thread. It takes the URL and the save
     * name as its two parameters.
     */
    private class DownloadImage extends AsyncTask<String, Void, Bitmap> {
        private String TAG = "DownloadImage";
        private String id;

        private Bitmap downloadImageBitmap(String sUrl) {


            // On any failure the bitmap stays null and is still passed on. saveImage then catches
            // the resulting exception and only logs it.
            Bitmap bitmap = null;

            try {
                InputStream inputStream = new URL(sUrl).openStream();   // Download Image from URL
                bitmap = BitmapFactory.decodeStream(inputStream);       // Decode Bitmap
                inputStream.close();
            } catch (Exception e) {
                Log.d(TAG, "Exception 1, Something went wrong!");
                e.printStackTrace();
            }

            return bitmap;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            // urls[0] is the image URL and urls[1] is the file name; passing fewer than two
            // parameters throws.
            id = urls[1];
            return downloadImageBitmap(urls[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            saveImage(mContext, result, id);
        }
    }

    /**
     * Writes the bitmap as a PNG into a private file named exactly imageName in internal storage,
     * with no extension added. PNG is lossless, so the quality value 100 has no effect. Any
     * failure, including a null bitmap, is logged and not rethrown.
     */
    public void saveImage(Context context, Bitmap b, String imageName) {
        FileOutputStream foStream;
        try
        {
            foStream = context. openFileOutput(imageName, Context.MODE_PRIVATE);
            b.compress(Bitmap.CompressFormat.PNG, 100, foStream);
            foStream.close();
        }
        catch (Exception e)
        {
            Log.d("saveImage", "Exception 2, Something went wrong!");
            e.printStackTrace();
        }
    }

    /**
     * Needs the DAO taken from the given database and the version string, which is stored as the
     * final row.
     */
    private class insertAsyncTask extends AsyncTask<String, String, String> {

        MelrerenLocalDataInterface localDao;
        String values,version;


        insertAsyncTask(MelrerenDB db, String verion) {
            localDao= db.melrerenLocalDataInterface();
            version	= verion;
        }

        /**
         * Every key read with getJSONArray, getJSONObject or getString is required. A missing key
         * throws, and the catch skips everything after it. Rows already inserted stay, so a
         * missing "description" still leaves the first three rows saved. The method always returns
         * null.
         */
        @Override
        protected String doInBackground(final String... params) {

            values = params[0];

            try {

                JSONObject jo	= new JSONObject(values);

                JSONArray inflightHotspots 	= jo.getJSONArray("inflighthotspots");

                JSONArray inflightHotspotsgogo	= jo.getJSONArray("gogoinflight");

                JSONObject jonstruction	= jo.getJSONObject("instructions");

                JSONObject gogojonstruction	= jo.getJSONObject("gogoinstructions");
                JSONObject eSimjonstruction	= jo.getJSONObject("eSimInstructions");

                ArrayList<InFlightWifi> gogoinFlightList	= new ArrayList<>();
                // Each entry needs "Airline" and a "hotSpot" array; setInFlight turns the array
                // into a list of strings.
                for (int i= 0; i<inflightHotspotsgogo.length(); i++) {
                    JSONObject jo1	= inflightHotspotsgogo.getJSONObject(i);

                    String airline_20	= jo1.getString("Airline");

                    JSONArray Valid_cards_arr	= jo1.getJSONArray("hotSpot");
                    InFlightWifi data	= setInFlight(airline_20, Valid_cards_arr, "");
                    gogoinFlightList.add(data);
                }

                ArrayList<InFlightWifi> inFlightList	= new ArrayList<>();
                for (int i= 0; i<inflightHotspots.length(); i++) {
                    JSONObject jo1	= inflightHotspots.getJSONObject(i);

                    String airline_20	= jo1.getString("Airline");

                    JSONArray Valid_cards_arr	= jo1.getJSONArray("hotSpot");
                    InFlightWifi data	= setInFlight(airline_20, Valid_cards_arr, "");
                    inFlightList.add(data);
                }

                ArrayList<InFlightInstructionDetails> gogoinstructionDetails	= new ArrayList<>();

                JSONArray arrayGogoData	= gogojonstruction.getJSONArray("data");
                for(int i	= 0; i < arrayGogoData.length(); i++) {

                    JSONObject jo1	= arrayGogoData.getJSONObject(i);

                    int order			= jo1.getInt("order");
                    String id			= jo1.getString("_id");
                    // Only this list reads "step"; the plain instruction list below gives every
                    // entry step 1.
                    int step			= jo1.getInt("step");
                    String provider		= jo1.getString("provider");
                    String instructions	= jo1.getString("instructions");
                    String title		= jo1.getString("title");
                    String imageUrl		= jo1.getString("imageUrl");
                    Boolean imageRequired		= jo1.getBoolean("imageRequired");

                    // The download runs asynchronously, so the rows below are stored whether or
                    // not the image arrives. The file is saved as <_id>.jpg.
                    if (imageRequired) {
                        downloadImageFile(imageUrl, id);
                    }

                    InFlightInstructionDetails details	= new InFlightInstructionDetails(order, provider, instructions, title, imageRequired, imageUrl, step, id);
                    gogoinstructionDetails.add(details);
                }


                ArrayList<InFlightInstructionDetails> instructionDetails	= new ArrayList<>();


                JSONArray arrayData	= jonstruction.getJSONArray("data");

                for(int i	= 0; i < arrayData.length(); i++) {

                    JSONObject jo1	= arrayData.getJSONObject(i);

                    int order			= jo1.getInt("order");
                    String provider		= jo1.getString("provider");
                    String id			= jo1.getString("_id");
                    String instructions	= jo1.getString("instructions");
                    String title		= jo1.getString("title");
                    String imageUrl		= jo1.getString("imageUrl");
                    Boolean imageRequired		= jo1.getBoolean("imageRequired");

                    if (imageRequired) {
                        downloadImageFile(imageUrl, id);
                    }

                    InFlightInstructionDetails details	= new InFlightInstructionDetails(order, provider, instructions, title, imageRequired, imageUrl, 1, id);
                    instructionDetails.add(details);
                }


                /*
                 * Flight Data
                 */
                InFlightsHotspotsList inFlightsHotspotsList = new InFlightsHotspotsList();
                // Both hotspot lists go into one object, which is stored as a single Gson JSON
                // row.
                inFlightsHotspotsList.setGogoinflight(gogoinFlightList);
                inFlightsHotspotsList.setInflighthotspots(inFlightList);

                Gson gson = new Gson();
                String jsonObjInFlight  = gson.toJson(inFlightsHotspotsList);
                MelrerenLocalData data  = new MelrerenLocalData("inflight_list_datas", jsonObjInFlight);
                localDao.insertLocalData(data);

                /*
                 * gogo Instructions
                 */
                InFlightInstructionDetailsList  gogoInstructionList  = new InFlightInstructionDetailsList();
                gogoInstructionList.setInstructions(gogoinstructionDetails);

                jsonObjInFlight = gson.toJson(gogoInstructionList);
                data  = new MelrerenLocalData("gogo_inflight_instruction", jsonObjInFlight);
                localDao.insertLocalData(data);

                /*
                 * Instructions
                 */
                InFlightInstructionDetailsList  infInstructionList  = new InFlightInstructionDetailsList();
                infInstructionList.setInstructions(instructionDetails);

                jsonObjInFlight = gson.toJson(infInstructionList);
                data  = new MelrerenLocalData("inflight_instruction", jsonObjInFlight);
                localDao.insertLocalData(data);

                /*
                 * Description
                 */
                data  = new MelrerenLocalData("inflight_version_des", jonstruction.getString("description"));
                // The description comes from the plain instructions object, while the four step
                // texts below come from gogoinstructions.
                localDao.insertLocalData(data);



                /*
                 * gogo steps
                 */
                data = new MelrerenLocalData("gogo_step_first_title", gogojonstruction.getString("Step1Title"));
                localDao.insertLocalData(data);
                data = new MelrerenLocalData("gogo_step_first_description", gogojonstruction.getString("Step1Description"));
                localDao.insertLocalData(data);
                data = new MelrerenLocalData("gogo_step_second_title", gogojonstruction.getString("Step2Title"));
                localDao.insertLocalData(data);
                data = new MelrerenLocalData("gogo_step_second_description", gogojonstruction.getString("Step2Description"));
                localDao.insertLocalData(data);


                /*
                * eSIM Instructions
                */
                data = new MelrerenLocalData(Constants.LTE_DEVICES_COUNTRIES, eSimjonstruction.toString());
                // The eSimInstructions object is stored unchanged as its JSON text.
                localDao.insertLocalData(data);

                /*
                 * Release Version
                 */
                data  = new MelrerenLocalData("inflight_version_number", version);
                // This is written last, so the version row exists only if every earlier read and
                // insert completed without throwing.
                localDao.insertLocalData(data);


            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        /**
         * Runs even when parsing failed, so listeners reload from whatever rows exist. Each
         * listener is called only if it is registered, and the service then stops.
         */
        @Override
        protected void onPostExecute(String id) {

            try {
                if (InFlightSingleton.Singleton.mInstance.mInstanceInFlight != null) {
                    InFlightSingleton.Singleton.mInstance.mInstanceInFlight.inFlightList();
                }

                if (LTESingleton.Singleton.LTESupportedDevices.lteSupportedDevicesData != null) {
                    LTESingleton.Singleton.LTESupportedDevices.lteSupportedDevicesData.onLoadSupportedDevices();
                }

                if (LTESingleton.Singleton.LTESupportedCountries.lteSupportedCountriesData != null) {
                    LTESingleton.Singleton.LTESupportedCountries.lteSupportedCountriesData.onLoadSupportedCountries();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            stopSelf();
        }


        /**
         * Gson parses the array's JSON text into an ArrayList<String>; ["a","b"] gives a
         * two-element list of "a" and "b". The third argument is passed through, and every caller
         * here passes an empty string.
         */
        public InFlightWifi setInFlight(String Airline, JSONArray Valid_cards_arr, String valid_cards) {

            Gson g = new Gson();
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();

            ArrayList<String> validCards = g.fromJson(Valid_cards_arr.toString().trim(), type);

            InFlightWifi inflightHotspotsData = new InFlightWifi(Airline, validCards, valid_cards);

            return inflightHotspotsData;
        }
    }
}
