/*
 * Shows five permission rows (location services, notifications, VPN, camera and location
 * permission), each marked granted or not, and opens the matching system screen when the user taps
 * a row that is not yet granted. The fragment inflates an English or Chinese layout depending on
 * Constants.isChines. On every resume, getPermissions re-checks each status and sets a fresh
 * adapter, so changes made in settings show up when the user comes back. The VPN consent intent
 * from that refresh is kept in a field that the click handler reads later, and the back button
 * pops the fragment back stack.
 */
package co.quadano.sdk.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.adapters.PermissionAdapter;
import co.quadano.sdk.pojo.PermissionObject;
import co.quadano.sdk.utils.Constants;

import java.util.ArrayList;

public class Permission {

    /**
     * Each call creates a new fragment; no instance is cached or reused.
     */
    public static Fragment getInstance(){
        return new Permission.Singleton.mInstance();
    }

    private static class Singleton{
        public static final class mInstance extends Fragment {
            public TextView topBarTitle;

            /**
             * Passed to hasPermissions, which needs every entry granted, so the location row
             * counts as granted only when both coarse and fine location are allowed.
             */
            public static String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};
            public static String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION};
            /**
             * Replaced by a new list on each refresh; its index matches the ListView position that
             * the click handler uses to pick an action.
             */
            ArrayList<PermissionObject> objects = new ArrayList<>();
            PermissionAdapter adapter;
            ListView lvPermission;
            ImageView ivBack;
            /**
             * Result of VpnService.prepare at the last refresh: non-null means the user still has
             * to approve the VPN, null means approval is already in place.
             */
            Intent serviceIntent;
            /**
             * The order here fixes what each position means in both getPermissions and the click
             * handler; title_chines must keep the same order and length.
             */
            String[] title = {"Location","Notification","VPN Permission","Camera Permission","Location Permission"};
            String[] title_chines = {"位置","通知","VPN 许可","相机许可","位置许可"};
            @Override
            public void onResume() {
                super.onResume();
                // Re-checking on resume is what updates the statuses after the user returns from a
                // settings screen opened by a tap.
                getPermissions();
            }

            @Override
            public void onCreate(@Nullable Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            }

            @Nullable
            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                View view;
                // Both layouts must contain lv_permission, iv_back and textView_top_bar_title,
                // because the lookups below do not check for null.
                if(!Constants.isChines){
                     view = inflater.inflate(R.layout.permission, container, false);
                }else{
                     view = inflater.inflate(R.layout.chinese_permission, container, false);
                }

                lvPermission = (ListView) view.findViewById(R.id.lv_permission);
                ivBack = (ImageView) view.findViewById(R.id.iv_back);

                topBarTitle = (TextView)view.findViewById(R.id.textView_top_bar_title);

                // In SDK mode the title text size comes from a separate dimension resource instead
                // of the layout's own value.
                if(ShareGApplication.isSDK){
                    // getDimension returns pixels, so the size is given here in pixels.
                    topBarTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.top_bar_title_size_sdk));
                }

                ivBack.setOnClickListener(v -> {
                    // Removes this fragment right away, returning to whatever was on the back
                    // stack before it.
                    getFragmentManager().popBackStackImmediate();
                });

                lvPermission.setOnItemClickListener((parent, view1, position, id) -> {
                    // Rows already marked granted ignore taps; position 0 is location services, 1
                    // notifications, 2 VPN, and 3 or 4 the runtime permissions.
                    if(!objects.get(position).isStatus()) {
                        if (position == 0) {
                            // Opens the device-wide location toggle screen, since row 0 reflects
                            // the system location mode and not an app permission.
                            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                        } else if (position == 1) {
                            Intent intent = new Intent();
                            // Above API 25 the platform EXTRA_APP_PACKAGE extra is used; on API 21
                            // through 25 the same action gets "app_package" and "app_uid" extras;
                            // below 21 the app details screen opens instead.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getContext().getPackageName());
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                intent.putExtra("app_package", getContext().getPackageName());
                                intent.putExtra("app_uid", getContext().getApplicationInfo().uid);
                            } else {
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                            }
                            // Started through the activity, so any result goes to the activity's
                            // onActivityResult and not to this fragment's.
                            getActivity().startActivityForResult(intent, 0);
                        } else if (position == 2) {
                            // Uses the intent saved at the last refresh; if it is null, consent
                            // was already given and RESULT_OK is passed straight to
                            // onActivityResult without showing a dialog.
                            if (serviceIntent != null) {
                                startActivityForResult(serviceIntent, 0);
                            } else {
                                onActivityResult(0, Activity.RESULT_OK, null);
                            }
                        } else {
                            // Rows 3 and 4 both open this app's details screen, where the user can
                            // switch runtime permissions; request code 11 sets these apart from
                            // the other launches, which use 0.
                            Intent localIntent = new Intent();
                            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            localIntent.setData(Uri.fromParts("package", getContext().getPackageName(), null));
                            startActivityForResult(localIntent, 11);
                        }
                    }
                });

                return view;

            }

            public void getPermissions(){
                // Must run before the rows are built, because the VPN row's status and the later
                // click handler both read this field.
                serviceIntent = VpnService.prepare(getActivity());

                objects = new ArrayList<>();


                // Both branches build the same five rows with the same checks; only the titles and
                // descriptions change.
                if(!Constants.isChines) {
                    for (int i = 0; i < title.length; i++) {
                        PermissionObject obj = new PermissionObject();
                        obj.setTitle(title[i]);

                        // Status true means enabled or granted, which also makes the row ignore
                        // taps.
                        if (i == 0) {
                            obj.setDescription("We use your device location to send you location specific offers");
                            if (isLocationEnabled(getActivity())) {
                                obj.setStatus(true);
                            } else {
                                obj.setStatus(false);
                            }
                        } else if (i == 1) {
                            obj.setDescription("We use push notification to send important information");
                            if (NotificationManagerCompat.from(getActivity()).areNotificationsEnabled()) {
                                obj.setStatus(true);
                            } else {
                                obj.setStatus(false);
                            }
                        } else if (i == 2) {
                            obj.setDescription("We use VPN to start session");
                            // The logic is inverted here: a pending consent intent means the VPN
                            // is not yet approved, so the status is false.
                            if (serviceIntent != null) {
                                obj.setStatus(false);
                            } else {
                                obj.setStatus(true);
                            }
                        } else if (i == 3) {
                            obj.setDescription("We use camera to scan QRCode");
                            if (hasPermissions(getActivity(), CAMERA_PERMISSIONS)) {
                                obj.setStatus(true);
                            } else {
                                obj.setStatus(false);
                            }
                        } else if (i == 4) {
                            obj.setDescription("We use your device location to send you location");
                            if (hasPermissions(getActivity(), LOCATION_PERMISSIONS)) {
                                obj.setStatus(true);
                            } else {
                                obj.setStatus(false);
                            }
                        }

                        objects.add(obj);
                    }
                }else{

                    // Loops over title_chines, so a length that differs from title would change
                    // the row count only in Chinese mode.
                    for (int i = 0; i < title_chines.length; i++) {
                        PermissionObject obj = new PermissionObject();
                        obj.setTitle(title_chines[i]);

                        if (i == 0) {
                            obj.setDescription("我们使用您的定位信息来保证我们的定位功能");
                            if (isLocationEnabled(getActivity())) {
                                obj.setStatus(true);
                            } else {
                                obj.setStatus(false);
                            }
                        } else if (i == 1) {
                            obj.setDescription("我们使用推送通知发送重要信息");
                            if (NotificationManagerCompat.from(getActivity()).areNotificationsEnabled()) {
                                obj.setStatus(true);
                            } else {
                                obj.setStatus(false);
                            }
                        } else if (i == 2) {
                            obj.setDescription("我们使用VPN来启动会话");
                            if (serviceIntent != null) {
                                obj.setStatus(false);
                            } else {
                                obj.setStatus(true);
                            }
                        } else if (i == 3) {
                            obj.setDescription("我们使用相机扫描QRCode");
                            if (hasPermissions(getActivity(), CAMERA_PERMISSIONS)) {
                                obj.setStatus(true);
                            } else {
                                obj.setStatus(false);
                            }
                        } else if (i == 4) {
                            obj.setDescription("我们使用您的设备位置向您发送位置信息");
                            if (hasPermissions(getActivity(), LOCATION_PERMISSIONS)) {
                                obj.setStatus(true);
                            } else {
                                obj.setStatus(false);
                            }
                        }

                        objects.add(obj);
                    }
                }

                // A new adapter is set on every refresh instead of updating the old one, so the
                // view always shows the list that was just built.
                adapter = new PermissionAdapter(getActivity(),objects);
                lvPermission.setAdapter(adapter);
            }

            public static boolean hasPermissions(Context context, String... permissions) {
                // Returns true below API 23, when runtime permissions do not apply, and also when
                // context or permissions is null or empty. For LOCATION_PERMISSIONS with coarse
                // granted and fine denied, the loop returns false on the second entry.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
                    for (String permission : permissions) {
                        if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                            return false;
                        }
                    }
                }
                return true;
            }

            /**
             * On API 19 and above, reads the LOCATION_MODE setting. If that setting is missing,
             * the mode stays 0, which equals LOCATION_MODE_OFF, so location is reported as
             * disabled. Below API 19, location counts as enabled when the allowed-providers string
             * is not empty.
             */
            public boolean isLocationEnabled(Context context) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    int locationMode = 0;
                    try {
                        locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

                    } catch (Settings.SettingNotFoundException e) {
                        e.printStackTrace();
                    }

                    return locationMode != Settings.Secure.LOCATION_MODE_OFF;

                } else {
                    String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                    return !TextUtils.isEmpty(locationProviders);
                }


            }
            }
        }
}
