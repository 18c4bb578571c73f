/*
 * Queues hotspot feedback reports as a JSON array in a private app file and uploads them to the
 * hotspot server. checkOfflineSavedFeedBack reads the file and, if it holds a non-empty array,
 * starts HotspotReportSubmitTask, which posts each entry in the background through
 * postHotspotFeedback. A post succeeds only on HTTP 200 with a body containing "Received", and the
 * entry is then removed from the file by its UUID. When offline, a user-initiated report is
 * appended to the file, while a resend from the queue is rewritten with InProcess set to false.
 * Every file read and write goes through readFromDisk or writeToDisk, which hold a static lock.
 */
package com.bramevel.ui.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bramevel.ui.R;
import com.bramevel.util.ConnectionUtil;
import com.bramevel.util.Log;
import com.bramevel.util.StringUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class HotspotReportHelper{

    private static final String TAG = "OM.HotspotReportHelper";

    /**
     * Static, so every instance shares the context most recently passed to a constructor; the
     * background task and the file helpers all read it.
     */
    private static Context mContext;

    private static final int SOCKET_TIMEOUT = 20000;

    /**
     * Also read by HotspotSearchApi.getHotspotGoogleAPIKeyURI as its api_key value, and returned
     * by getHotspotApiKey for the report post.
     */
    public static final String DEFAULT_HOTSPOT_API_KEY = "YOUR_HOTSPOT_API_KEY";


    /**
     * Reset to false before each post and set to true only when the server acknowledges it.
     */
    boolean status;

    // guards access to the report file
    private static final Object mFileLock = new Object();
    public HotspotReportHelper(Context context){
        this.mContext = context;
    }

    /**
     * getHSFReportFile creates a missing file, so the log branch is normally reached only when
     * that call failed and returned null; an empty file passes on and is filtered out by
     * sendSavedHotspotFeedback.
     */
    public void checkOfflineSavedFeedBack(){

        File report_file = getHSFReportFile();

        if(report_file == null || !report_file.exists()) {
            Log.i(TAG, "Report file doesn't exist.");
        } else {
            sendSavedHotspotFeedback(mContext);
        }
    }


    /**
     * Starts the upload only when the file text parses to a non-empty JSON array; passing false as
     * the second argument marks this as a queue resend, so offline entries are replaced in place
     * instead of appended again, and no toast is shown.
     */
    private void sendSavedHotspotFeedback(Context context){

        Log.d(TAG, "Try to sendSavedHotspotFeedback.");
        String str = readFromDisk();
        if (!isAnyFeedbackInDisk(str)) {
            Log.d(TAG, "no queued hotspot feedback.");
            return;
        }

        new HotspotReportSubmitTask().execute(str, String.valueOf(false));
    }



    // Return the Submit Report Server URL
    private String getReportUrl(JSONObject jsonObj){
        // A report with no UID key ends in the catch, so the initial value is returned.
        String url = "";

        try {
            String uid = (String) jsonObj.get("UID");

            if(!uid.equals(" ")){
                url = HotspotSearchApi.getHotspotFeedbackReportURI(uid, jsonObj);
            } else {
                url = HotspotSearchApi.getHotspotFeedbackReportURI(uid, jsonObj);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return url;
    }


    /**
     * Takes two string parameters: the JSON array text and "true" or "false" for whether the user
     * pressed submit; posting runs off the main thread and onPostExecute runs on it.
     */
    public class HotspotReportSubmitTask extends AsyncTask<String, Integer, Boolean> {

        private boolean mClickSubmitButton = false;

        @Override
        protected Boolean doInBackground(String... str) {

            // Starts true and is ANDed with each post, so the task reports success only if every
            // entry posted; an empty array returns true, and a JSON error ends the loop and
            // returns what was gathered so far.
            boolean postResult = true;

            // Boolean.valueOf(String) is true only for "true", ignoring case; any other text gives
            // false.
            mClickSubmitButton = Boolean.valueOf(str[1]);

            try {

                JSONArray jsonObjs = new JSONArray(str[0]);

                JSONObject jsonObj = null;

                // upload the feedback one by one
                for (int i = jsonObjs.length() - 1; i >= 0; i--) {
                    // Runs from the last index to the first, so the newest entry is posted first;
                    // non-object entries are skipped, and an entry without a UUID throws and stops
                    // the loop.
                    jsonObj = jsonObjs.optJSONObject(i);
                    if (jsonObj != null) {
                        String uuid = jsonObj.getString("UUID");
                        // &= does not short-circuit, so later entries are still posted after an
                        // earlier one fails.
                        postResult &= postHotspotFeedback(jsonObj, uuid, mClickSubmitButton);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return postResult;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.i(TAG, "HotspotReportSubmitTask result =" + result);

            // The toast appears only for a user-initiated submit that succeeded; queue resends
            // stay silent.
            if(result && mClickSubmitButton){
                Toast.makeText(mContext, mContext.getString(R.string.ls_feedback), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns true only when the server answers 200 with a body containing "Received"; being
     * offline, an IO error, any other status or an encoding error all give false.
     */
    private boolean postHotspotFeedback(JSONObject jsonObj,
                                        String uuid, boolean clickUserSubmitButton) {
        try
        {
            //offline
            if (!ConnectionUtil.isConnected(mContext)) {
                Log.i(TAG, "it is offline, save the feedback to the disk");
                // A fresh user report is not yet in the file, so it is appended; a queued one
                // already is, so it is replaced by UUID with InProcess false.
                if(clickUserSubmitButton){
                    appendToDisk(jsonObj);
                } else {
                    try {
                        // if offline, the status of the jsonObj must be false because it can't do the submission.
                        jsonObj.put("InProcess", false);
                        replaceItemFromDisk(uuid, jsonObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }

            // Submit the hotspot feedback to the server
            status = false;
            OkHttpClient post_client = new OkHttpClient();

            // Encode the jsonObj to be able to submit the data through a POST request
            RequestBody post_body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"),
                    "userhotspotreport=" + URLEncoder.encode(jsonObj.toString(), "UTF-8") + "&api_key=" + URLEncoder.encode(getHotspotApiKey(), "UTF-8"));

            // The URL depends only on the hotspot finder host; the report travels in the form
            // body, e.g. {"UUID":"a"} is sent as userhotspotreport=%7B%22UUID%22%3A%22a%22%7D
            // followed by &api_key= and the encoded key.
            Request post_request = new Request.Builder()
                    .url(getReportUrl(jsonObj))
                    .post(post_body)
                    .build();

            Response st_response = null;
            try {
                // execute() blocks until the response arrives, which is why this runs inside
                // doInBackground.
                st_response = post_client.newCall(post_request).execute();
                if (null != st_response) {
                    Log.i(TAG, "responseCode = " + st_response);
                    if (st_response.code() == 200) {
                        if (null != st_response.body()) {
                            InputStream is = st_response.body().byteStream();
                            BufferedReader reader =  new BufferedReader(new InputStreamReader(is, "utf-8"));
                            StringBuffer buffer = new StringBuffer();
                            String line = "";
                            while ((line = reader.readLine()) != null){
                                buffer.append(line+" ");
                            }
                            reader.close();
                            // Lines are joined with spaces and matched as a substring, so any body
                            // containing Received anywhere counts; only then is the entry removed
                            // from the file and status set.
                            if(buffer.toString().contains("Received")){
                                Log.i(TAG,"Submitted problem report successfully: ", uuid);
                                removeItemFromDisk(uuid);
                                status = true;
                            }
                        }
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            } finally {
                // Closing the response releases its body and connection, including when reading
                // threw.
                if (null != st_response) {
                    st_response.close();
                }
            }
            // A user report that failed online is queued for a later resend; a queued report that
            // failed stays in the file as it was.
            if (!status && clickUserSubmitButton) {
                appendToDisk(jsonObj);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Returns the shared field, which holds the result of this call (see status).
        return status;
    }


    /**
     * An unknown UUID gives index -1, which removeFromDisk ignores.
     */
    private void removeItemFromDisk(String uuid) {

        Log.i(TAG, "removeItemFromDisk ", uuid);
        int index = getIndex(uuid);
        removeFromDisk(index);
    }

    /**
     * Resolves hsf_feedback.json in the app-private MEM_TEMP_DIR directory, which getDir creates
     * if needed, and creates an empty file on first use; any exception is logged and gives null,
     * which each caller checks.
     */
    private File getHSFReportFile(){
        File file = null;
        try {
            file = new File(mContext.getDir("MEM_TEMP_DIR", Context.MODE_PRIVATE), "hsf_feedback.json");
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            Log.e(TAG, String.format(
                    "Exception in getHSFReportFile() %s", e.getMessage()));
            return null;
        }
        return file;
    }

    /**
     * Null, empty or malformed text all count as no feedback; a JSONException is swallowed and
     * false returned.
     */
    private boolean isAnyFeedbackInDisk(String str) {
        if (StringUtil.isNullOrEmpty(str)) {
            return false;
        } else {
            try {
                JSONArray  jsonObjs = new JSONArray(str);
                return jsonObjs.length() > 0;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns the whole file as text, read in 1024-char chunks while holding the file lock; a null
     * file or any exception leaves the initial value.
     */
    private String readFromDisk() {

        String str = "";
        try {
            StringBuilder sb = new StringBuilder(1024);
            char[] buffer = new char[1024];
            File report_file = getHSFReportFile();

            if(report_file != null) {
                synchronized (mFileLock) {
                    BufferedReader br = new BufferedReader(new FileReader(report_file));

                    int n;
                    while ((n = br.read(buffer)) > 0) {
                        sb.append(buffer, 0, n);
                    }

                    br.close();

                    Log.d(TAG, "readFromDisk(): ", sb.toString());

                    str = sb.toString();
                }
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * FileWriter without the append flag truncates the file, so each call replaces the whole
     * content with str.
     */
    private void writeToDisk(String str) {
        try {
            File report_file = getHSFReportFile();
            if(report_file != null) {
                synchronized (mFileLock) {
                    BufferedWriter writer = new BufferedWriter(new FileWriter(report_file));
                    writer.write("");
                    writer.write(str);
                    writer.close();
                    Log.d(TAG, "writeToDisk: " + str);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the entry with that UUID, if any, then appends the new object, so it ends up last;
     * an absent UUID means it is simply appended.
     */
    private void replaceItemFromDisk(String uuid, JSONObject newJsonObj) {

        Log.i(TAG, "replaceItemFromDisk");
        int index = getIndex(uuid);
        removeFromDisk(index);
        appendToDisk(newJsonObj);
    }

    /**
     * Scans from the end and returns the highest index whose UUID matches, so with UUIDs [A, B, A]
     * a search for A gives 2; returns -1 when nothing matches, the text is not a JSON array, or an
     * entry scanned before a match has no UUID.
     */
    private int getIndex(String uuid) {

        String str = readFromDisk();

        int index = -1;

        JSONObject jsonObj = null;

        try {
            JSONArray jsonObjs = new JSONArray(str);

            for(int i = jsonObjs.length() -1; i >= 0; i--) {
                jsonObj = jsonObjs.optJSONObject(i);
                if(jsonObj != null){
                    String str_uuid = jsonObj.getString("UUID");
                    if(str_uuid != null && str_uuid.equals(uuid)){
                        index = i;
                        Log.d(TAG, "uuid matches: ", uuid);
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "getIndex=", index);
        return index;
    }

    /**
     * An empty file starts a new array; text that is not a JSON array throws and nothing is
     * written.
     */
    private void appendToDisk(JSONObject newJsonObj) {

        Log.i(TAG, "appendToDisk");
        String str = readFromDisk();

        JSONArray jsonObjs;
        try {
            if(str.equals("")){
                jsonObjs = new JSONArray();
            } else {
                jsonObjs = new JSONArray(str);
            }

            jsonObjs.put(newJsonObj);
            writeToDisk(jsonObjs.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the array without the given position and rewrites the file, e.g. index 1 of [a, b,
     * c] writes [a, c].
     */
    private void removeFromDisk(int index) {

        Log.i(TAG, "removeFromDisk, index is ", index);

        // -1 from getIndex means not found, so the file is left untouched.
        if (index < 0) return;

        String str = readFromDisk();
        try
        {
            JSONArray newJsonObjs = new JSONArray();
            JSONArray jsonObjs = new JSONArray(str);

            for (int i = 0; i < jsonObjs.length(); i++) {
                if (i != index)
                    newJsonObjs.put(jsonObjs.get(i));
            }
            writeToDisk(newJsonObjs.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private String getHotspotApiKey(){
        return DEFAULT_HOTSPOT_API_KEY;
    }

}
