/*
 * Static helpers shared by the hotspot screens: the MessageType enum whose ordinals serve as
 * Handler message codes, category-to-icon name maps, distance and size text formatting, alert
 * dialogs that report back through a Handler, and a blocking image download that follows redirects
 * by hand. getDistanceString reads its unit strings through the static mContext, so setmContext
 * has to be called first. Both dialog helpers cast their context to Activity and skip show() when
 * it is finishing. The size and distance helpers work only on the numbers passed in, with fixed
 * scaling factors.
 */
package com.bramevel.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.KeyEvent;

import com.bramevel.ui.R;
import com.bramevel.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class HotspotUtils {

    public static final String TAG = "OM.HotspotUtils";
    public static final float METERS_PER_MILE = 1609.34f;
    private static final String GOOGLE_MAP_URL = "http://maps.google.com/maps?";
    private static final String DESTINATION_ADDRESS = "&daddr=";
    private static final String SOURCE_ADDRESS = "&saddr=";
    public static final String TOGGLE_TYPE_ALL = "All";
    private static final int SOCKET_TIMEOUT = 20000;
    public static final int NO_NETWORK_CONNECTIVITY = 1000;

    public static final String RESTAURANT = "RESTAURANT";
    public static final String AIRPORT = "AIRPORT";
    public static final String HOTEL = "HOTEL";
    public static final String CONVENTION = "CONVENTION";

    public static final String ICON_RESTAURANT = "icon_restaurant";
    public static final String ICON_AIRPORT = "icon_airport";
    public static final String ICON_HOTEL = "icon_hotel";
    public static final String ICON_CONVENTION = "icon_convention";
    public static final String ICON_MISC = "icon_wifi";

    public static final String ICON_PREVIEW_RESTAURANT = "icon_preview_restaurant";
    public static final String ICON_PREVIEW_AIRPORT = "icon_preview_airport";
    public static final String ICON_PREVIEW_HOTEL = "icon_preview_hotel";
    public static final String ICON_PREVIEW_CONVENTION = "icon_preview_convention";
    public static final String ICON_PREVIEW_MISC = "icon_preview_wifi";

    public static final double HOTSPOT_LIBRARY_SEARCH_RANGE = 2;

    public static final String HSF_FEEDBACK_DIR = "MEM_TEMP_DIR";

    public static final String HSF_FEEDBACK_FILE = "hsf_feedback.json";

    /**
     * Set by setmContext and read by getDistanceString for its unit labels.
     */
    private static Context mContext;

    /**
     * Handlers compare msg.what against ordinal(), so each code is the constant's position;
     * reordering or inserting constants changes the numbers that senders and receivers exchange.
     */
    public enum MessageType {
        HOTSPOT_RESULT,
        OFFLINE_HOTSPOT_RESULT,
        GP_BASIC_RESULT,
        GP_DETAIL_RESULT,
        GEOCODING_RESULT,
        GOOGLE_API_KEY_RESULT,
        LOCATION_CHANGED,
        HTTP_CALLBACK,
        HTTP_FAILED,
        NETWORK_ERROR_TYPE,
        NO_RECORD_ERROR_TYPE,
        IMAGEDOWNLOAD_TIMEOUT,
        BACKKEY_PRESSED,
        ERROR_DIALOG_OK,
        LOCATION_DISABLED,
        OFFLINE_CITY_RESULT,
        LIBRARY_SEARCH_POSITVE,
        LIBRARY_SEARCH_NEGATIVE,
        PREVIEW_HOTSPOT_SEARCH_TIMEOUT,
        DOWNLOAD_RESULT,
        DOWNLOAD_PROGRESS,
        EXTRACT_RESULT,
        UPDATE_RESULT,
        DELETE_RESULT
    }

    /**
     * Carries latitude and longitude as strings; the two-argument constructor sets the country to
     * an empty string.
     */
    public static class HotspotPackLocationStrings {
        public String mLat;
        public String mLong;
        public String mCountry;

        public HotspotPackLocationStrings(String lat, String lng) {
            mLat = lat;
            mLong = lng;
            mCountry = "";
        }
        public HotspotPackLocationStrings(String lat, String lng, String cc) {
            mLat = lat;
            mLong = lng;
            mCountry = cc;
        }
        public String getLat() {
            return mLat;
        }
        public String getLng() {
            return mLong;
        }
        public String getCountry() {
            return mCountry;
        }
    }


    /**
     * Only the four named categories are keyed, so get() returns null for any other category
     * string, including the one ICON_MISC names.
     */
    public static Map<String, String> mIconsMap = new HashMap<String, String>();
    static {
        mIconsMap.put(RESTAURANT, ICON_RESTAURANT);
        mIconsMap.put(AIRPORT,ICON_AIRPORT);
        mIconsMap.put(HOTEL,ICON_HOTEL);
        mIconsMap.put(CONVENTION,ICON_CONVENTION);
    }
    public static Map<String, String> mIconsPreviewMap = null;
    static {
        mIconsPreviewMap = new HashMap<String, String>();
        mIconsPreviewMap.put(RESTAURANT, ICON_PREVIEW_RESTAURANT);
        mIconsPreviewMap.put(AIRPORT,ICON_PREVIEW_AIRPORT);
        mIconsPreviewMap.put(HOTEL,ICON_PREVIEW_HOTEL);
        mIconsPreviewMap.put(CONVENTION,ICON_PREVIEW_CONVENTION);
    }

    public static final String DEFAULT_HOTSPOT_API_KEY = "YOUR_HOTSPOT_API_KEY";

    public static void setmContext(Context context) {
        mContext = context;
    }

    private Double formatDouble(float x) {
        double d = x;
        return d * 0.000621371;
    }

    /**
     * Takes a distance in miles and converts it to kilometres only when bIsKm is true. It
     * truncates the decimal text to its first four characters, with no rounding: 1.23456 mi gives
     * "1.23", and in km 1.23456 × 1.609344 ≈ 1.9868 gives "1.98", each followed by a space and the
     * unit string.
     */
    public static String getDistanceString(double nDistance, boolean bIsKm) {
        String szDistance = "";
        String szInsertSpace = "";
        int nIndex = 0;

        int count = String.valueOf(nDistance).length();
        if (bIsKm == false) {
            szInsertSpace = mContext.getResources().getString(R.string.mi);
            szDistance = (String.valueOf(nDistance));
            // Strings shorter than four characters are kept whole, since substring would fail past
            // their end.
            if (count < 4) {
                nIndex = count;
            } else {
                nIndex = 4;
            }
            szDistance = szDistance.substring(0, nIndex);
            // A truncated value made only of zeros and points prints as a bare 0: 0.002 becomes
            // "0.00" and then "0 mi".
            if (isZeroDistance(szDistance)) {
                szDistance = "" + 0 + " " + szInsertSpace;
            } else {
                szDistance = szDistance + " " + szInsertSpace;
            }
        } else {
            szInsertSpace = mContext.getResources().getString(R.string.km);
            nDistance = convertMilesToKM(nDistance);
            // The length is measured again because the kilometre value has its own text form.
            count = String.valueOf(nDistance).length();
            szDistance = (String.valueOf(nDistance));
            if (count < 4) {
                nIndex = count;
            } else {
                nIndex = 4;
            }
            szDistance = szDistance.substring(0, nIndex);
            if (isZeroDistance(szDistance)) {
                szDistance = "" + 0 + " " + szInsertSpace;
            } else {
                szDistance = szDistance + " " + szInsertSpace;
            }
        }
        return szDistance;
    }

    /**
     * Returns false on the first character that is neither '0' nor '.', so "0.00" is zero and
     * "0.01" is not.
     */
    private static boolean isZeroDistance(String szDistance) {
        for (int i = 0; i < szDistance.length(); i ++) {
            if (szDistance.charAt(i) != '0' && szDistance.charAt(i) != '.') {
                return false;
            }
        }
        return true;
    }

    /**
     * Title and message are set only when non-empty. Back sends BACKKEY_PRESSED to onCallback,
     * search is swallowed, and the OK button has an empty listener, so pressing it just closes the
     * dialog.
     */
    public static void displayNoRecordDialog(Context context, final Handler onCallback, String title, String errorMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        AlertDialog alert = builder.create();
        if (title != null && title.length() != 0) {
            alert.setTitle(title);
        }
        if (errorMessage != null && errorMessage.length() != 0) {
            alert.setMessage(errorMessage);
        }
        alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    onCallback.sendEmptyMessage(MessageType.BACKKEY_PRESSED.ordinal());
                    return true;
                }
                return false;
            }

        });
        alert.setButton(AlertDialog.BUTTON_NEGATIVE, context.getResources().getString(R.string.Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });
        // Touching outside does not close the dialog, so the dialog is left only through the OK
        // button or the back key.
        alert.setCanceledOnTouchOutside(false);
        if (!((Activity)context).isFinishing()) {
            alert.show();
        }
    }


    /**
     * Blocks while the image downloads, so it must not run on the UI thread. Connect and read
     * timeouts are 20 s each. Any exception is logged and gives null, as can decoding data that is
     * not an image, and the finally block disconnects the first connection.
     */
    public static Bitmap HttpGetImage(String url){
        HttpURLConnection conn = null;

        try {
            conn = (HttpURLConnection) (new URL(url)).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(SOCKET_TIMEOUT);
            conn.setReadTimeout(SOCKET_TIMEOUT);
            conn.connect();
            Log.d(TAG, "hotspot HttpGetImage response is: " + conn.getResponseCode());

            InputStream inputStream = openConnectionCheckRedirects(conn);

            Bitmap myBitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            return myBitmap;

        } catch (Exception e) {
            Log.e(TAG,
                    String.format("hotspot HttpGet url exception %s",
                            e.getMessage()));
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        return null;
    }

    private static InputStream openConnectionCheckRedirects(URLConnection c) throws IOException {
        boolean needRedirect = false;
        int redirects = 0;
        InputStream in;
        do {
            needRedirect = false;
            if (c instanceof HttpURLConnection) {
                ((HttpURLConnection) c).setInstanceFollowRedirects(false);
            }
            in = c.getInputStream();
            if (c instanceof HttpURLConnection) {
                HttpURLConnection http = (HttpURLConnection) c;
                int stat = http.getResponseCode();
                if (stat >= 300 && stat <= 307 && stat != 306 &&
                        stat != HttpURLConnection.HTTP_NOT_MODIFIED) {
                    URL base = http.getURL();
                    String loc = http.getHeaderField("Location");
                    URL target = null;
                    if (loc != null) {
                        target = new URL(base, loc);
                    }
                    http.disconnect();
                    // Redirection should be allowed only for HTTP and HTTPS
                    // and should be limited to 5 redirections at most.
                    if (target == null || !(target.getProtocol().equals("http")
                            || target.getProtocol().equals("https"))
                            || redirects >= 5) {
                        throw new SecurityException("illegal URL redirect");
                    }

                    needRedirect = true;
                    c = target.openConnection();
                    redirects++;
                }
            }
        } while (needRedirect);
        return in;
    }

    /**
     * Code 1000 shows the no-network text; any other code shows the server-error text and logs the
     * code. Back and search are swallowed, so only OK closes the dialog, and it sends
     * ERROR_DIALOG_OK to onCallback.
     */
    public static void showNetworkErrorDialog(Context context, final Handler onCallback, int nNetErrorCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        AlertDialog alert = builder.create();

        if (nNetErrorCode != NO_NETWORK_CONNECTIVITY) {
            alert.setMessage(context.getResources().getString(R.string.ls_internal_server_error));
            Log.i(TAG, "HTTP errror code :" +  Integer.toString(nNetErrorCode));
        } else {
            alert.setMessage(context.getResources().getString(R.string.ls_network_error_message));
        }
        alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }

        });
        alert.setButton(AlertDialog.BUTTON_NEGATIVE, context.getResources().getString(R.string.Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                onCallback.sendEmptyMessage(MessageType.ERROR_DIALOG_OK.ordinal());
            }
        });
        alert.setCanceledOnTouchOutside(false);
        if (!((Activity)context).isFinishing()) {
            alert.show();
        }
    }

    /**
     * Values above 5000 are treated as 5000 before scaling by 0.00034. A scaled result above 1 is
     * shown with the megabyte string, otherwise the result times 1024 with the kilobyte string.
     */
    public static String getSizeText(Context context, int nPackageSize){
        if (nPackageSize > 5000){
            nPackageSize = 5000;
        }
        double pkgSize = nPackageSize*0.00034;
        String packageSize;
        if (pkgSize > 1){
            packageSize =formatDouble(pkgSize) + " " + context.getString(R.string.megabyte);
        } else {
            packageSize = formatDouble(pkgSize*1024) + " " + context.getString(R.string.kilobyte);
        }
        return packageSize;
    }

    /**
     * Exactly 1.0 is not above 1, so it prints as "1024" with the kilobyte string; 0.5 gives "512"
     * with the kilobyte string and 2.0 gives "2" with the megabyte string.
     */
    public static String getSizeText(Context context, double packageSize){
        String pkgSize;
        if (packageSize > 1){
            pkgSize = formatDouble(packageSize) + " " + context.getString(R.string.megabyte);
        } else {
            pkgSize = formatDouble(packageSize*1024) + " " + context.getString(R.string.kilobyte);
        }
        return pkgSize;
    }

    /**
     * Keeps at most two decimals, rounds toward positive infinity and drops trailing zeros: 1.234
     * gives "1.24" and 2.0 gives "2".
     */
    private static String formatDouble(double x) {
        DecimalFormat df = new DecimalFormat("#.##");
        df.setRoundingMode(RoundingMode.CEILING);

        return df.format(x);
    }

    /**
     * Multiplies by 1.609344 kilometres per mile; getDistanceString calls it only for the
     * kilometre branch.
     */
    private static double convertMilesToKM(double nMiles) {
        double nKm = nMiles * 1.609344f;
        return nKm;
    }

}
