/*
 * Shows a QR code that lets this device be linked, then polls the server until the link completes.
 * onCreateView reuses a stored QR id while UserInterface.isQRCodeTimeCheck accepts its saved
 * creation time; otherwise it stores a fresh UUID with the current time. It wraps the id with
 * device details in JSON, passes that through UserInterface.enCryptBase64 and draws it with ZXing.
 * Once the code is drawn, onGetToken posts the id every five seconds until the server returns
 * credentials, saves them to default SharedPreferences and resets the app's child fragment manager
 * to Splash. The share button saves the rendered code to the cache and offers it through a
 * chooser.
 */
package co.quadano.sdk.ui.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.network.CallBackListener;
import co.quadano.sdk.network.NetworkTask;
import co.quadano.sdk.utils.Constants;
import co.quadano.sdk.utils.ServerError;
import co.quadano.sdk.utils.UserInterface;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.segment.analytics.Properties;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class NewDeviceFromSharedCredits extends Fragment {
    /**
     * View references from the inflated layout. They are set in onCreateView and read later by the
     * click handlers and showCoinAddress.
     */
    ImageView iv_back, qrImage;

    TextView shareQr;

    public NewDeviceFromSharedCredits() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.new_device_from_shared_credits, container, false);
        iv_back = view.findViewById(R.id.iv_back);
        qrImage = view.findViewById(R.id.qr_image);
        shareQr = view.findViewById(R.id.share_qr);
        iv_back.setImageAlpha(255);
        Animation slideRight = AnimationUtils.loadAnimation(getActivity(),R.anim.slide_right);
        iv_back.startAnimation(slideRight);


        try {
            // A fresh UUID is made on every call but kept only when no usable stored code exists;
            // otherwise the stored one replaces it.
            String qrCode = UUID.randomUUID().toString();
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());

            // getString with a null default tells a missing code apart. A code cleared after a
            // successful link also reads as missing, so a new id is issued.
            if (sharedPref.getString(Constants.NEW_DEVICE_QR_CODE,null) != null) {
                // A missing creation time reads as 0 and is passed to the time check unchanged.
                if (UserInterface.isQRCodeTimeCheck(sharedPref.getLong(Constants.QR_CODE_CREATED_TIME,0))) {
                    qrCode = sharedPref.getString(Constants.NEW_DEVICE_QR_CODE,qrCode);

                } else {
                    updateQRCodeValues(qrCode,sharedPref);
                }
            } else {
                updateQRCodeValues(qrCode,sharedPref);

            }


            // Payload for the QR image: the id under QR, the platform, a manufacturer and model
            // label under NM, and LOC and IP as empty strings.
            JSONObject qrObject = new JSONObject();
            qrObject.put("QR", qrCode);
            qrObject.put("OS","Android");
            qrObject.put("NM",Build.MANUFACTURER+" - "+Build.MODEL);
            qrObject.put("LOC","");
            qrObject.put("IP", "");

            // The JSON text is what goes into the image; the bare id is what onGetToken later
            // sends to the server.
            String encodedData = UserInterface.enCryptBase64(qrObject.toString());
            // An exception before this point, such as a JSON failure, skips the drawing, the
            // analytics event and the token polling alike.
            showCoinAddress(encodedData,qrCode);

            // Screen analytics has its own try, so an analytics failure is only logged and does
            // not undo the QR already shown.
            Properties qrDetails = new Properties();
            try {
                Properties eventProperties = new Properties();
                eventProperties.put("Build Type", "production");
                eventProperties.put("Version", ShareGApplication.getVersion());
                eventProperties.put("User_key", ShareGApplication.getUniqueID());
                qrDetails.put("Event Properties", eventProperties);
                qrDetails.put("Event Description", "Link This Device QR Details");
                qrDetails.put("Screen Name", "Link This Device QR");
                UserInterface.addSegmentSceenProperties("New Device QR Details", qrDetails);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        shareQr.setOnClickListener(v -> {
            try {
                // The shared image is captured from what qrImage currently draws. The share event
                // is sent only if capture and sharing did not throw.
                shareImage(getBitmapFromView(qrImage));
                Properties qrShare = new Properties();
                try {
                    Properties eventProperties = new Properties();
                    eventProperties.put("Build Type", "production");
                    eventProperties.put("Version", ShareGApplication.getVersion());
                    eventProperties.put("User_key", ShareGApplication.getUniqueID());
                    qrShare.put("Event Properties", eventProperties);
                    qrShare.put("Event Description", "Tapped QR Image Sharing");
                    qrShare.put("Screen Name", "Link This Device QR");
                    UserInterface.addSegmentSceenProperties("Tapped Link This Device Share", qrShare);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // On teardown, a back listener registered on ShareGApplication is told true; nothing is
        // sent when none is registered.
        if (ShareGApplication.getMobileNumberBackListener()!=null) {
            ShareGApplication.getMobileNumberBackListener().onBackPressed(true);
        }
    }

    /**
     * Writes the bitmap to images/shared_images.png under the cache directory, overwriting any
     * earlier share. It then sends that file through a chooser as a content URI. A write failure
     * is only logged, and the share still goes ahead with whatever file is already there.
     */
    private void shareImage(Bitmap bitmap){
        try {
            File file = new File(getActivity().getCacheDir(),"images");
            // The mkdirs result is not checked; it also returns false when the directory already
            // exists.
            file.mkdirs();
            FileOutputStream out = new FileOutputStream(file+"/shared_images.png");
            // Quality 100 asks for the least compression the format allows.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }


        File file = new File(getActivity().getCacheDir(),"images");
        File newFile = new File(file, "shared_images.png");
        // getUriForFile needs a FileProvider declared with the authority packageName + ".provider"
        // whose paths cover cache/images. Otherwise it throws IllegalArgumentException, which the
        // share click handler's catch logs.
        Uri contentUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName()+".provider", newFile);

        if (contentUri != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // temp permission for receiving app to read this file
            shareIntent.setDataAndType(contentUri, getActivity().getContentResolver().getType(contentUri));
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            // setType clears the data URI set above, so the receiving app gets the file through
            // EXTRA_STREAM.
            shareIntent.setType("image/png");
            startActivity(Intent.createChooser(shareIntent, "Choose an app"));
        }
    }

    /**
     * Saves the id and the current time in milliseconds in one edit, so the age check in
     * onCreateView reads a time that belongs to the id it reads. apply writes asynchronously; the
     * caller keeps using the id it already holds.
     */
    private void updateQRCodeValues(String qrCode,SharedPreferences sharedPreferences) {
        try {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            Calendar calendar = Calendar.getInstance();
            editor.putString(Constants.NEW_DEVICE_QR_CODE,qrCode);
            editor.putLong(Constants.QR_CODE_CREATED_TIME,calendar.getTimeInMillis());
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Renders the view into a new ARGB_8888 bitmap of its current size. A view not yet laid out
     * has width or height 0, and createBitmap then throws IllegalArgumentException.
     */
    private Bitmap getBitmapFromView(View view) {
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Get the view's background
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable!=null) {
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        }   else{
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        }
        // draw the view on the canvas
        view.draw(canvas);
        //return the bitmap
        return returnedBitmap;
    }


    /**
     * Shows the encoded QR and then starts polling for a token. A WriterException skips polling,
     * while a null bitmap clears the image and polling still starts.
     */
    private void showCoinAddress(String value, final String qrCode) {
        try {
            Bitmap bitmap = encodeAsBitmap(value);
            qrImage.setImageBitmap(bitmap);
            onGetToken(qrCode);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Encodes str as a 500 by 500 QR BitMatrix, drawing set modules black and the rest white.
     * Pixels are stored row-major: module (x, y) goes to y*w + x, so x=3, y=2 with w=500 lands at
     * index 1003. Returns null when the writer rejects its arguments.
     */
    Bitmap encodeAsBitmap(String str) throws WriterException {
        BitMatrix result;
        try {
            result = new MultiFormatWriter().encode(str,
                    BarcodeFormat.QR_CODE, 500, 500, null);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = result.get(x, y) ? Color.BLACK :Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, 500, 0, 0, w, h);
        return bitmap;
    }


    /**
     * Posts {"qrCode": id} to userLink/getToken. A non-null result with no error saves the
     * returned credentials. Any other outcome schedules the same call again after 5000 ms, so
     * polling continues while the fragment is attached to an activity.
     */
    private void onGetToken(final String qrCode) {
        JSONObject subscriberObject = new JSONObject();
        try {
            subscriberObject.put("qrCode", qrCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), subscriberObject.toString());

        NetworkTask getToken = new NetworkTask(getContext(), body, false, NetworkTask.POST);
        getToken.setCallbackListener(new CallBackListener() {
            @Override
            public void callback(String result, ServerError error) {
                // A callback that arrives after the fragment is detached is ignored, which also
                // ends the polling.
                if (getActivity() != null) {
                    if (result != null && error == null) {

                        try {
                            // Expects the string fields token, phoneNumber, vpnPwd and auth.
                            // getString throws JSONException on a missing one, and the outer catch
                            // then skips the whole save because apply has not run yet.
                            JSONObject jsonObject = new JSONObject(result);
                            Properties currentTokenProperty = new Properties();
                            try {
                                Properties eventProperties = new Properties();
                                eventProperties.put("Build Type", "production");
                                eventProperties.put("Version", ShareGApplication.getVersion());
                                eventProperties.put("User_key", ShareGApplication.getUniqueID());
                                eventProperties.put("secondary_device_id", qrCode);
                                eventProperties.put("Authentication_from", jsonObject.getString("phoneNumber"));
                                currentTokenProperty.put("Event Properties", eventProperties);
                                currentTokenProperty.put("Event Description", "Linked This Device");
                                currentTokenProperty.put("Screen Name", "Link This Device QR");
                                UserInterface.addSegmentSceenProperties("Linked This Device", currentTokenProperty);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putString(Constants.PARSE_AUTH_TOKEN, jsonObject.getString("token"));
                            // The QR id itself is stored as the desktop token.
                            editor.putString(Constants.DESKTOP_AUTH_TOKEN,qrCode);
                            editor.putString(Constants.PARSE_AUTH_PHONE, jsonObject.getString("phoneNumber"));
                            editor.putString("pass", jsonObject.getString("vpnPwd"));
                            editor.putString(Constants.MOBILE_AUTH_TOKEN, jsonObject.getString("auth"));
                            // putString with null removes the key, so the next visit to this
                            // screen issues a new QR id.
                            editor.putString(Constants.NEW_DEVICE_QR_CODE,null);
                            editor.apply();
                            ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager().beginTransaction()
                                    .replace(R.id.shareg_main_container, Splash.getInstance(1)).commit();
                            // Every fragment is removed from the same manager just given the
                            // Splash replace. The loop walks a copy of the list taken here, so
                            // removals and pops do not shift the entries it visits.
                            FragmentManager fragmentManager = ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager();

                            if (fragmentManager.getFragments() !=null && fragmentManager.getFragments().size()>0) {
                                List<Fragment> fragments = new ArrayList<>(fragmentManager.getFragments());
                                for (int index = 0 ; index<fragments.size(); index++) {

                                    Fragment fragment = fragments.get(index);
                                    if (fragment != null) {

                                        // Each removal is committed allowing state loss.
                                        // popBackStackImmediate then pops one back-stack entry for
                                        // each removed fragment.
                                        fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                                        fragmentManager.popBackStackImmediate();
                                    }

                                }
                            }




                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        try {
                            // Retries after 5000 ms. The delayed run checks getActivity() again
                            // because the fragment may have been detached in the meantime.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity()!=null) {
                                        onGetToken(qrCode);
                                    }
                                }
                            }, 5000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        });
        getToken.execute("userLink/getToken");

    }


}
