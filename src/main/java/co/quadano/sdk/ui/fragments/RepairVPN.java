/*
 * A fragment screen that rebuilds the stored IKEv2-EAP VPN profile from saved credentials and
 * preferences. onCreateView picks a layout by language flag, reads the saved phone/pass values and
 * shows a status label when the first stored profile has a certificate alias. The repair button
 * runs installCertificate only when both credentials exist. That method deletes the old profiles
 * unless the VPN is connected, inserts a fresh profile and asks VpnService for permission.
 * onActivityResult then confirms and leaves the screen. downloadCertificate and
 * installCertificate(InputStream) fetch a CA certificate, store it in the local certificate store
 * and reset the trusted-certificate manager.
 */
package co.quadano.sdk.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.VpnService;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.network.CertificateDownloadTask;
import co.quadano.sdk.network.FileDownloadListener;
import co.quadano.sdk.utils.Constants;
import co.quadano.sdk.utils.UserInterface;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.data.VpnType;
import org.strongswan.android.logic.TrustedCertificateManager;
import org.strongswan.android.logic.VpnStateService;

public class RepairVPN {

    /**
     * Creates a new fragment on every call; no instance is cached or reused.
     */
    public static Fragment getInstance() {
        return new Singleton.mInstance();
    }

    private static class Singleton {
        public static final class mInstance extends Fragment {

            /**
             * These fields are set in onCreateView and read later by the click handlers and
             * installCertificate, so those handlers depend on the view having been created.
             */
            private Button bRepairVpn;
            private ImageView ivBack;
            /**
             * Created in onCreateView and opened and closed around each use, so every method that
             * reads profiles must call open() first.
             */
            public VpnProfileDataSource vpnProfileDataSource;
            public VpnProfile vpnProfile;
            public String userName, password;
            public TextView topBarTitle;
            public ShareGApplication sharegApplication;
            TextView txtVpnWorking;

            @Override
            public void onCreate(@Nullable Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
            }

            @Override
            public View onCreateView(LayoutInflater lif, ViewGroup container, final Bundle inst) {
                View view;
                // The Chinese layout is expected to carry the same view IDs, because the lookups
                // below run against either layout.
                if (!Constants.isChines) {
                    view = lif.inflate(R.layout.repair_vpn, container, false);
                } else {
                    view = lif.inflate(R.layout.chinese_repair_vpn, container, false);
                }
                ivBack = view.findViewById(R.id.iv_back);
                bRepairVpn = view.findViewById(R.id.b_reinstall_vpn);
                txtVpnWorking = view.findViewById(R.id.txtVpnWorking);
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // Either value may be null when nothing has been saved; the repair button checks
                // both before doing any work.
                userName = sharedPreferences.getString("phone", null);
                password = sharedPreferences.getString("pass", null);
                topBarTitle = view.findViewById(R.id.textView_top_bar_title);
                CollapsingToolbarLayout collapsingToolbarLayout = view.findViewById(R.id.collapsing_toolbar);
                Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "Roboto_Medium.ttf");
                collapsingToolbarLayout.setCollapsedTitleTypeface(typeface);
                collapsingToolbarLayout.setExpandedTitleTypeface(typeface);
                sharegApplication = (ShareGApplication) getActivity().getApplication();
                // In SDK mode the title size comes from a dimension resource in pixels, overriding
                // the layout's size.
                if (ShareGApplication.isSDK) {
                    topBarTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.top_bar_title_size_sdk));
                }

                ivBack.setOnClickListener(view1 -> {
                    getFragmentManager().popBackStackImmediate();
                });
                vpnProfileDataSource = new VpnProfileDataSource(getActivity());
                vpnProfileDataSource.open();
                // The status label looks only at the first stored profile; a non-null certificate
                // alias there makes it visible, and an empty list leaves it in its layout default.
                List<VpnProfile> vpnProfileList = vpnProfileDataSource.getAllVpnProfiles();
                if (vpnProfileList.size() > 0) {
                    if (!(vpnProfileList.get(0).getCertificateAlias() == null)) {
                        txtVpnWorking.setVisibility(View.VISIBLE);
                    }
                }
                // Closed right after the check, which is why installCertificate opens the data
                // source again.
                vpnProfileDataSource.close();
                bRepairVpn.setOnClickListener(v -> {
                    // With a missing phone or password, no profile is touched: the status label is
                    // hidden and a snackbar in the current language reports it.
                    if (userName != null && password != null) {
                        installCertificate();
                    } else {
                        txtVpnWorking.setVisibility(View.GONE);
                        if (Constants.isChines) {
                            UserInterface.showSnack("缺少VPN凭证", false, getView(), "", null);
                        } else {
                            UserInterface.showSnack("VPN credentials missing", false, getView(), "", null);
                        }
                    }

                });
                return view;
            }

            private void installCertificate() {
                // Returns silently when onCreateView has not yet created the data source.
                if (vpnProfileDataSource == null) {
                    return;
                }
                vpnProfileDataSource.open();
                List<VpnProfile> vpnProfileList = vpnProfileDataSource.getAllVpnProfiles();
                if (vpnProfileList.size() > 0) {
                    for (VpnProfile vpnprofiledetails : vpnProfileList) {
                        // The connection check does not depend on the profile. So when the VPN is
                        // connected at the first profile, the method stops with a message and
                        // deletes nothing. Otherwise every stored profile is removed before the
                        // replacement is added.
                        if (sharegApplication.getVpnOperationHelper().getState() != null && sharegApplication.getVpnOperationHelper().getState() == VpnStateService.State.CONNECTED) {
                            if (Constants.isChines) {
                                UserInterface.showSnack("您的VPN正在工作.", false, getView(), "", null);
                            } else {
                                UserInterface.showSnack("Your VPN is working perfectly fine.", false, getView(), "", null);
                            }
                            return;
                        }
                        vpnProfileDataSource.deleteVpnProfile(vpnprofiledetails);
                    }
                }

                SharedPreferences phoneNumberpref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // Credentials are read again here rather than trusting the fields, so values saved
                // since the view was created are used.
                userName = phoneNumberpref.getString("phone", null);
                password = phoneNumberpref.getString("pass", null);

                vpnProfile = new VpnProfile();
                vpnProfile.setName("ShareG");

                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // The gateway comes from preferences and falls back to an empty string when no
                // gateway has been saved.
                vpnProfile.setGateway(pref.getString("vpn_gateway", ""));
                vpnProfile.setVpnType(VpnType.IKEV2_EAP);

                // Username is the phone value, a percent sign, then the unique ID; for example
                // "user" and "id1" give "user%id1".
                vpnProfile.setUsername(userName + "%" + ShareGApplication.getUniqueID());
                vpnProfile.setPassword(password);
                vpnProfileDataSource.insertProfile(vpnProfile);

                // Ask the system for permission to create a VPN connection
                Intent intent = VpnService.prepare(getActivity());

                if (intent != null) {
                    // Request code 0 is arbitrary here, since onActivityResult ignores it and
                    // checks only the result code.
                    startActivityForResult(intent, 0);
                } else {
                    //VPN preparation is confirmed.
                    onActivityResult(0, Activity.RESULT_OK, null);
                }
                // Runs after the direct onActivityResult call, so the data source is closed even
                // though the screen has already started navigating back.
                vpnProfileDataSource.close();

                try {
                    // Loads the trusted-certificate manager and reads its locally stored CA
                    // certificates; any failure is only printed.
                    Map<String, X509Certificate> aliasMap = TrustedCertificateManager.getInstance().load().getCACertificates(TrustedCertificateManager.TrustedCertificateSource.LOCAL);
                    for (Map.Entry<String, X509Certificate> entry : aliasMap.entrySet()) {
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            private void downloadCertificate() {
                // The button stays disabled until the download callback runs, which prevents
                // overlapping downloads.
                bRepairVpn.setEnabled(false);
                CertificateDownloadTask task = new CertificateDownloadTask(getActivity(), true);
                task.setFileDownloadListener(new FileDownloadListener() {
                    @Override
                    public void onSuccess(InputStream is) {
                        bRepairVpn.setEnabled(true);
                        if (is != null) {
                            installCertificate(is);
                        } else {
                            // A null stream counts as failure; the retry action calls this method
                            // again, which starts a new download.
                            UserInterface.showSnack("Certificate download failed", true, getView(), Constants.isChines ? "重试" : "RETRY", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    downloadCertificate();
                                }
                            });
                        }
                    }
                });
                // The path is passed to the task as its only argument.
                task.execute(new String[]{"certificate/android"});
            }

            private void installCertificate(InputStream is) {
                try {
                    // The "LocalCertificateStore" keystore type and the "BC" factory provider must
                    // be registered at runtime; otherwise the catch blocks below just print the
                    // error.
                    KeyStore keyStore = KeyStore.getInstance("LocalCertificateStore");
                    keyStore.load(null, null);
                    CertificateFactory cf = CertificateFactory.getInstance("X.509", "BC");
                    X509Certificate caCert = (X509Certificate) cf.generateCertificate(is);
                    // A fixed alias means a second install replaces the earlier entry instead of
                    // adding another.
                    keyStore.setCertificateEntry("ShareG", caCert);
                    // Reset so the trusted-certificate manager reloads and sees the newly stored
                    // CA.
                    TrustedCertificateManager.getInstance().reset();
                } catch (KeyStoreException e) {
                    e.printStackTrace();
                } catch (CertificateException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (NoSuchProviderException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // A refused permission leaves the screen open with no message, and the new profile
                // stays stored.
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                String toastMessage;
                if (Constants.isChines) {
                    toastMessage = "VPN配置文件已成功安装";
                } else {
                    toastMessage = "VPN Profile successfully reinstalled";
                }
                UserInterface.showToast(getActivity(), toastMessage);
                // Leaves the repair screen through the activity's back handling once the profile
                // is confirmed.
                getActivity().onBackPressed();
            }
        }
    }
}
