/*
 * Lets the user link another device by scanning its QR code and choosing how many credits to share
 * with it. A ZXingScannerView fills the screen until handleResult decodes the scanned text into a
 * JSON object, shows its name, OS, IP and location, and shrinks the scanner so the details and the
 * credit field appear. The refresh button reverses that and scans again. OK posts the scanned
 * fields, the credits and the stored password to the server, which replies with the new balance.
 * The fields isBig and isCaptured carry the scanner size and whether a code is held between these
 * calls, while back, cancel, the guide button, a scan and a successful link each report an
 * analytics event.
 */
package co.quadano.sdk.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.transition.ChangeBounds;
import androidx.transition.TransitionManager;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.network.CallBackListener;
import co.quadano.sdk.network.NetworkTask;
import co.quadano.sdk.pojo.DesktopDetails;
import co.quadano.sdk.utils.Constants;
import co.quadano.sdk.utils.ServerError;
import co.quadano.sdk.utils.UserInterface;
import co.quadano.sdk.vpn.HomeVpn;

import com.google.zxing.Result;
import com.segment.analytics.Properties;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ZXingScannerView calls handleResult on this fragment once the camera reads a code, because it is
 * registered as the result handler before each startCamera.
 */
public class ScanDesktopQRCode extends Fragment implements ZXingScannerView.ResultHandler {

    /**
     * Decoded contents of the last scanned code; onSubmit reads the keys QR, NM, OS, IP and LOC
     * from it, and refresh replaces it with an empty object.
     */
    JSONObject logInDataObj;
    private ZXingScannerView mScannerView;

    TextView name,version_name,ip_address,address,availableCredit;
    EditText shareCredit;
    Button okBtn,cancelBtn;
    ImageButton refreshBtn;
    /**
     * True while the scanner fills the screen. toggleSize flips it, and since onCreateView calls
     * toggleSize once, it is already true when scanning begins.
     */
    Boolean isBig = false;
    /**
     * Upper limit checked by the share field's watcher, filled by setShareCredit from the session
     * balance. It stays 0.0 until then, so any positive entry typed earlier is cleared.
     */
    Double availableCreditPoints = 0.0;
    private ProgressBar pb;
    private ImageView ivBack;

    ImageView img_type,protip;
    LinearLayout rootLay;

    public ScanDesktopQRCode() {

    }
    /**
     * Set only after a scan has been parsed into the details view; onResume checks it, and refresh
     * clears it.
     */
    Boolean isCaptured = false;

    @Override
    public void onPause() {
        super.onPause();
        // The camera is always released here. Once a code has been read onResume leaves it
        // alone, otherwise resuming would restart scanning behind the details view; refresh
        // starts it again.
        mScannerView.stopCamera();           // Stop camera on pause
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!isCaptured) {
            mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
            mScannerView.startCamera();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.qr_scan_desktop, container, false);
        mScannerView = (me.dm7.barcodescanner.zxing.ZXingScannerView) v.findViewById(R.id.scan_qr);
        ivBack = (ImageView)v.findViewById(R.id.iv_back);
        
        pb = (ProgressBar)v.findViewById(R.id.pb);
        rootLay = (LinearLayout)v.findViewById(R.id.root_layout);
        img_type = (ImageView)v.findViewById(R.id.img_type);
        name = (TextView) v.findViewById(R.id.name);
        version_name = (TextView) v.findViewById(R.id.version_name);
        ip_address = (TextView) v.findViewById(R.id.ip_address);
        address = (TextView) v.findViewById(R.id.address);
        availableCredit = (TextView) v.findViewById(R.id.available_credit);
        shareCredit = (EditText) v.findViewById(R.id.share_credit);
        okBtn = (Button) v.findViewById(R.id.b_ok);
        cancelBtn = (Button) v.findViewById(R.id.btnCancel);
        refreshBtn = (ImageButton) v.findViewById(R.id.refreshbtn);
        protip = (ImageView)v.findViewById(R.id.protip);

        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera();         // Start camera

        // This first call turns isBig from false to true, so the scanner starts at full size with
        // the refresh button hidden.
        toggleSize(mScannerView);
        protip.setOnClickListener(view -> {
            showProTipDialog();
        });

        // Back and cancel behave the same apart from the event names they log; analytics failures
        // are only printed, so navigation still happens.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Properties props = new Properties();
                    Properties eventProps = new Properties();
                    eventProps.put("Build Type", "production");
                    eventProps.put("Version", ShareGApplication.getVersion());
                    eventProps.put("User_key", ShareGApplication.getUniqueID());
                    props.put("Event Properties",eventProps);
                    props.put("Event Description", "Tapped Back New Device");
                    props.put("Screen Name", "Scan New Device");
                    UserInterface.addSegmentSceenProperties("Tapped Scan Device Back", props);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getActivity().onBackPressed();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Properties props = new Properties();
                    Properties eventProps = new Properties();
                    eventProps.put("Build Type", "production");
                    eventProps.put("Version", ShareGApplication.getVersion());
                    eventProps.put("User_key", ShareGApplication.getUniqueID());
                    props.put("Event Properties",eventProps);
                    props.put("Event Description", "Tapped Cancel New Device");
                    props.put("Screen Name", "Scan New Device");
                    UserInterface.addSegmentSceenProperties("Tapped Scan Device Cancel", props);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getActivity().onBackPressed();
            }
        });

        // Exceptions from onSubmit are swallowed here, so a failure before the request is sent
        // leaves only a stack trace.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    onSubmit();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing isCaptured lets onResume restart the camera again, and zoomInOutView
                // toggles isBig back to true, growing the scanner to full size before the camera
                // restarts.
                isCaptured = false;
                logInDataObj = new JSONObject();
                zoomInOutView();
                mScannerView.stopCamera();
                mScannerView.setResultHandler(ScanDesktopQRCode.this); // Register ourselves as a handler for scan results.
                mScannerView.startCamera();
            }
        });


        shareCredit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1,
                                          int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Empty text is skipped, which also keeps the setText("") calls below from
                    // clearing again in a loop. Example: with 10.5 available, typing 11 empties
                    // the field while 10 stays; text that does not parse as a double, such as a
                    // lone ".", throws and is cleared too.
                    if (s.toString().trim().length() > 0) {
                        if (Double.valueOf(Double.parseDouble(s.toString().trim())) > availableCreditPoints) {
                            shareCredit.setText("");
                        }
                    }
                } catch (Exception e) {
                    shareCredit.setText("");
                    e.printStackTrace();
                }
            }
        });

        return v;
    }

    /**
     * Logs the guide tap, then opens MultiDeviceProTip as a separate activity; an analytics
     * failure does not stop the activity from opening.
     */
    public void showProTipDialog(){
        try {
            Properties props = new Properties();
            Properties eventProps = new Properties();
            eventProps.put("Build Type", "production");
            eventProps.put("Version", ShareGApplication.getVersion());
            eventProps.put("User_key", ShareGApplication.getUniqueID());
            props.put("Event Properties",eventProps);
            props.put("Event Description", "Tapped Multi Device Guide");
            props.put("Screen Name", "Scan Device Screen");
            UserInterface.addSegmentSceenProperties("Tapped Multi Device Guide", props);
        } catch (Exception e) {
            e.printStackTrace();
        }
        startActivity(new Intent(getActivity(),MultiDeviceProTip.class));
    }

    @Override
    public void handleResult(Result result) {
        try {

            // The scanned text goes through UserInterface.deCryptBase64 and must then parse as a
            // JSON object. If either step throws, the outer catch shows the invalid-code toast and
            // leaves the screen.
            String logInData = UserInterface.deCryptBase64(result.getText());
            logInDataObj = new JSONObject(logInData);

            try {
                Properties props = new Properties();
                Properties eventProps = new Properties();
                eventProps.put("Build Type", "production");
                eventProps.put("Version", ShareGApplication.getVersion());
                eventProps.put("User_key", ShareGApplication.getUniqueID());
                // A missing QR key only drops this event, because the catch is local; the details
                // step below then rejects the code.
                eventProps.put("Secondary_Device_Id",logInDataObj.getString("QR"));
                eventProps.put("Secondary_device_details",logInDataObj.toString());
                props.put("Event Properties",eventProps);
                props.put("Event Description", "Scanned New Device Details");
                props.put("Screen Name", "Scan New Device");
                UserInterface.addSegmentSceenProperties("Scan New Device Details", props);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // getString throws if any of the five keys is missing, which sends control to the
                // catch below. isCaptured is set only after this constructor succeeds, so a
                // rejected code leaves it false.
                DesktopDetails info = new DesktopDetails(logInDataObj.getString("NM"),logInDataObj.getString("OS"),logInDataObj.getString("IP"), logInDataObj.getString("QR"), logInDataObj.getString("LOC"));

                isCaptured = true;
                name.setText(info.getUserName());
                version_name.setText(info.getVersion());
                ip_address.setText(info.getIpAddress());
                address.setText(info.getLocation());

                // The image is picked by a substring of the OS text. Windows and Mac share the
                // desktop banner, Android gets the phone image, and any other value gets the
                // iPhone image.
                if(info.getVersion().contains("Windows")){
                    img_type.setImageDrawable(getResources().getDrawable(R.drawable.mobile_desktop_banner,null));
                }else if(info.getVersion().contains("Mac")){
                    img_type.setImageDrawable(getResources().getDrawable(R.drawable.mobile_desktop_banner,null));

                }else if(info.getVersion().contains("Android")){
                    img_type.setImageDrawable(getResources().getDrawable(R.drawable.ic_android_mobile,null));

                }else {
                    img_type.setImageDrawable(getResources().getDrawable(R.drawable.ic_iphone,null));

                }

            } catch (Exception e) {
                UserInterface.showFailedToast(getActivity(), "Invalid QRCode");
                getActivity().onBackPressed();
                e.printStackTrace();
            }
            // Shrinks the scanner, with isBig going from true to false. That shows the refresh
            // button and schedules setShareCredit to fill the credit fields.
            zoomInOutView();
        } catch (Exception e) {
            UserInterface.showFailedToast(getActivity(), "Invalid QRCode");
            getActivity().onBackPressed();
            e.printStackTrace();
        }
    }

    /**
     * Sends the scanned device and the credits to share as JSON in a POST to
     * userLink/updateQrCode, showing pb while it runs. The callback either stores the returned
     * balance and leaves the screen, or offers a retry.
     */
    private void onSubmit(){
        pb.setVisibility(View.VISIBLE);
        JSONObject paramsObj = new JSONObject();
        try {
            // The QR value is sent both as qrCode and as desktopId. A JSONException while building
            // is only printed, and the request still goes out with the fields put before it.
            paramsObj.put("qrCode",logInDataObj.getString("QR"));
            paramsObj.put("desktopId",logInDataObj.getString("QR"));
            paramsObj.put("desktopUserName",logInDataObj.getString("NM"));
            paramsObj.put("desktopOS",logInDataObj.getString("OS"));
            paramsObj.put("desktopIp",logInDataObj.getString("IP"));
            paramsObj.put("desktopLocation",logInDataObj.getString("LOC"));
            // The trimmed field text is sent as a string, so an empty field sends an empty credits
            // value.
            paramsObj.put("credits",shareCredit.getText().toString().trim());
            paramsObj.put("password", ShareGApplication.getUserPwd());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, paramsObj.toString());
        NetworkTask task = new NetworkTask(getContext(), body, true, NetworkTask.POST);
        task.setCallbackListener(new CallBackListener() {
            @Override
            public void callback(String result, ServerError error) {
                // The reply can arrive after the fragment has lost its activity; in that case
                // nothing is done.
                if(getActivity() != null) {

                    // On success the returned credits value becomes the new balance in both
                    // HomeVpn.thisSession and ShareGApplication. onBackPressed runs whether or not
                    // that parsing worked, and pb stays visible on this path.
                    if (result != null && error == null) {
                        try {
                            JSONObject json = new JSONObject(result);
                            HomeVpn.thisSession.setAvailableCredit(json.getDouble("credits"));
                            ShareGApplication.setAvailableCredits(json.getDouble("credits"));

                            try {
                                Properties props = new Properties();
                                Properties eventProps = new Properties();
                                eventProps.put("Build Type", "production");
                                eventProps.put("Version", ShareGApplication.getVersion());
                                eventProps.put("User_key", ShareGApplication.getUniqueID());
                                eventProps.put("Share_credits",shareCredit.getText().toString().trim());
                                eventProps.put("Remaining_credits",json.getDouble("credits"));
                                eventProps.put("Secondary_Device_Id",logInDataObj.getString("QR"));
                                eventProps.put("Secondary_device_details",logInDataObj.toString());
                                props.put("Event Properties",eventProps);
                                props.put("Event Description", "Linked New Device");
                                props.put("Screen Name", "Scan New Device");
                                UserInterface.addSegmentSceenProperties("New Device Created", props);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        getActivity().onBackPressed();
                    } else {
                        pb.setVisibility(View.GONE);
                        // The snack is shown only when the application's pager exists and is on
                        // index 1. Otherwise the failure shows nothing beyond hiding pb.
                        if(((ShareGApplication) getActivity().getApplication()).getUIPager() != null && ((ShareGApplication) getActivity().getApplication()).getUIPager().getCurrentItem() == 1) {
                            UserInterface.showSnack(error.getResponseMessage(), true, getView(), Constants.isChines ? "重试" : "RETRY", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // On a 401, RETRY replaces settings_frame with
                                    // Splash.getInstance(2) instead of resending; any other code
                                    // calls onSubmit again with the same scanned data and the
                                    // current field text.
                                    if (error.getResponseCode() == 401) {
                                        ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager().beginTransaction().replace(R.id.settings_frame, Splash.getInstance(2)).commit();
                                    } else {
                                        onSubmit();
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
        task.execute(new String[]{"userLink/updateQrCode"});
    }

    /**
     * Animates each scanner resize. The bounds change waits 300 ms, then runs for 1000 ms with an
     * interpolator that pulls back before moving and overshoots at the end.
     */
    private void zoomInOutView(){
        ChangeBounds transition = new ChangeBounds();
        transition.setStartDelay(300);
        transition.setInterpolator(new AnticipateOvershootInterpolator());
        transition.setDuration(1000);

        // beginDelayedTransition has to come before toggleSize changes the layout params, so that
        // the next layout pass under rootLay is animated instead of jumping.
        TransitionManager.beginDelayedTransition(rootLay, transition);
        toggleSize(mScannerView);

    }

    /**
     * Fills the balance and the share field one second after the scanner shrinks. If
     * HomeVpn.thisSession is null nothing changes, and availableCreditPoints stays at its old
     * value.
     */
    private void setShareCredit(){
        // The Handler is built on the calling thread, the UI thread here, so the delayed run can
        // update the views.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(HomeVpn.thisSession != null) {
                    availableCreditPoints = UserInterface.round(HomeVpn.thisSession.getAvailableCredit(), 2);
                    availableCredit.setText(availableCreditPoints + "");
                    // A session id of "0" pre-fills half of the balance, rounded by passing 2 to
                    // UserInterface.round, and lets the user edit it. Example: a balance of 10.5
                    // pre-fills 5.25. Any other session id fixes the share at 0 and disables the
                    // field.
                    if(HomeVpn.thisSession.getSessionId().equals("0")) {
                        shareCredit.setText(UserInterface.round(availableCreditPoints / 2, 2) + "", TextView.BufferType.EDITABLE);
                        shareCredit.setEnabled(true);
                    }else{
                        shareCredit.setText("0");
                        shareCredit.setEnabled(false);
                    }
                    // Puts the cursor after the pre-filled text so typing appends to it.
                    Selection.setSelection(shareCredit.getText(), shareCredit.length());
                }
            }
        }, 1000);
    }

    /**
     * Switches the scanner between full screen and a 400-high strip, flipping isBig each time. The
     * width is MATCH_PARENT in both cases. Only the shrink path shows refresh and starts
     * setShareCredit.
     */
    protected void toggleSize(View theView) {

        ViewGroup.LayoutParams lp = theView.getLayoutParams();

        if(isBig){
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Layout params take raw pixels, so 400 is pixels and not dp, and the strip's size
            // varies with screen density.
            lp.height = 400;
            isBig = false;
            refreshBtn.setVisibility(View.VISIBLE);
            setShareCredit();

        }else {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            refreshBtn.setVisibility(View.GONE);
            isBig = true;

        }
        // Setting the params back is what triggers the relayout that zoomInOutView animates.
        theView.setLayoutParams(lp);
    }
}
