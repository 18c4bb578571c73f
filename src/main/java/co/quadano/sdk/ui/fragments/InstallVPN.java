/*
 * Holds two setup fragments: one downloads a certificate into the strongSwan local certificate
 * store, the other adds a Wi-Fi network from the application's SSID and passphrase. installVPN
 * reads credentials from default SharedPreferences when its view is built and starts the download
 * only if both are present. Its onActivityResult waits one second before handling request code 0:
 * approval replaces the main container's fragment, and refusal deletes every stored VPN profile
 * and shows an alert. InstallWIFIConfig needs an active Wi-Fi connection, then makes the same
 * container replacement whether or not adding the network worked.
 */
package co.quadano.sdk.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.network.CertificateDownloadTask;
import co.quadano.sdk.network.FileDownloadListener;
import co.quadano.sdk.utils.ConnectionUtils;
import co.quadano.sdk.utils.Constants;
import co.quadano.sdk.utils.UserInterface;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.logic.TrustedCertificateManager;

public class InstallVPN {

    /**
     * Returns a new installVPN each call; InstallWIFIConfig is reached only through Singleton
     * directly.
     */
    public static Fragment getInstallVPN() {
        return new Singleton.installVPN();
    }

    public static class Singleton {
        public static final class installVPN extends Fragment {
            /**
             * Both are read in onCreateView from the "phone" and "pass" keys and are null when a
             * key is absent.
             */
            public String userName;
            public String password;
            public VpnProfile vpnProfile;
            public Button button_install_vpn;


            @Override
            public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
            }


            @Override
            public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
                View view;
                // Either layout must contain button_install_vpn, because the lookup below uses
                // that id for both.
                if (Constants.isChines) {
                    view = inflater.inflate(R.layout.chinese_install_vpn, null);
                } else {
                    view = inflater.inflate(R.layout.install_vpn, null);
                }
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                userName = preferences.getString("phone", null);
                password = preferences.getString("pass", null);
                button_install_vpn = (Button) view.findViewById(R.id.button_install_vpn);
                button_install_vpn.setOnClickListener(clickedView -> {
                    // The download starts only when both stored values exist; otherwise a snack
                    // with no action is shown.
                    if (userName != null && password != null) {
                        downloadCertificate();
                    } else {
                        UserInterface.showSnack("VPN credentials missing", false, getView(), "", null);
                    }
                });
                return view;
            }


            private void downloadCertificate() {
                // Blocks repeated taps while the task runs; onSuccess enables the button again for
                // both outcomes.
                button_install_vpn.setEnabled(false);
                CertificateDownloadTask certificateDownloadTask = new CertificateDownloadTask(getActivity(), true);
                certificateDownloadTask.setFileDownloadListener(new FileDownloadListener() {
                    @Override
                    public void onSuccess(InputStream certificateInputStream) {
                        button_install_vpn.setEnabled(true);
                        // A null stream means the download failed.
                        if (certificateInputStream != null) {
                            installCertificate(certificateInputStream);
                        } else {
                            // The retry label follows the same language flag as the layout. Retry
                            // calls downloadCertificate again, which disables the button once
                            // more.
                            UserInterface.showSnack("Certificate download failed", true, getView(), Constants.isChines ? "重试" : "RETRY", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    downloadCertificate();
                                }
                            });
                        }
                    }

                });
                certificateDownloadTask.execute("certificate/android");
            }

            private void installCertificate(InputStream inputStream) {
                try {
                    // strongSwan's local KeyStore type. load(null, null) initialises it, since
                    // KeyStore throws on entry calls before it is loaded.
                    KeyStore keyStore = KeyStore.getInstance("LocalCertificateStore");
                    keyStore.load(null, null);
                    CertificateFactory certificateFactory=CertificateFactory.getInstance("X.509");
                    X509Certificate x509Certificate=(X509Certificate)certificateFactory.generateCertificate(inputStream);
                    // A fixed alias, so a later install replaces the certificate entry stored
                    // under it.
                    String quadanoCertificateAlias = "ShareG";
                    keyStore.setCertificateEntry(quadanoCertificateAlias, x509Certificate);
                    TrustedCertificateManager.getInstance().reset();

                } catch (KeyStoreException e) {
                    e.printStackTrace();
                } catch (CertificateException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {

                // Handler bound to the current thread's looper; the body runs after 1000 ms.
                Handler handler = new Handler();
                handler.postDelayed(() -> {
                    // The fragment may detach during the delay, so getActivity is checked before
                    // use.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            button_install_vpn.setClickable(true);
                            // Only request code 0 is acted on. Other codes only restore
                            // clickability.
                            if (requestCode == 0 && resultCode == Activity.RESULT_OK){
                                ShareGApplication shareGApplication = (ShareGApplication) getActivity().getApplication();
                                shareGApplication.getChildFragmentManager().beginTransaction().replace(R.id.shareg_main_container, UI.getInstance(2)).commit();
                            }else if (requestCode == 0) {
                                // Refusal path: opens the profile store and deletes each stored
                                // profile before alerting the user.
                                VpnProfileDataSource vpnProfileDataSource = new VpnProfileDataSource(getActivity());
                                vpnProfileDataSource.open();
                                List<VpnProfile> vpnProfiles = vpnProfileDataSource.getAllVpnProfiles();
                                if (vpnProfiles.size() > 0) {
                                    for (VpnProfile vpnProfile : vpnProfiles) {
                                        vpnProfileDataSource.deleteVpnProfile(vpnProfile);
                                    }
                                }
                                UserInterface.showOKAlert(getActivity(), "You have not given permission to connect to vpn. A vpn connection is needed to use ShareG.", true, null);
                            }
                        });
                    }
                }, 1000);
            }
        }


        /**
         * Installs a Wi-Fi network profile. A "type" argument of "reinstall" switches the title
         * and button text.
         */
        public static final class InstallWIFIConfig extends Fragment {
            Button button_install_vpn;
            RelativeLayout root_layout;
            TextView txtTitle;
            String type;
            ProgressDialog progressDialog;
            ShareGApplication sharegApplication;

            public InstallWIFIConfig() {

            }

            @Nullable
            @Override
            public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
                View view;
                if (Constants.isChines) {
                    view = inflater.inflate(R.layout.chines_install_wifi, null);
                } else {
                    view = inflater.inflate(R.layout.install_wifi_config, null);
                }
                sharegApplication= (ShareGApplication) getActivity().getApplication();
                button_install_vpn = (Button) view.findViewById(R.id.button_install);
                root_layout = (RelativeLayout) view.findViewById(R.id.root_layout);
                txtTitle = (TextView) view.findViewById(R.id.txtTitle);
                if (getArguments() != null){
                    if (getArguments().containsKey("type")){
                        type = getArguments().getString("type");
                        if (type.equals("reinstall")){
                            txtTitle.setText("Reinstall Wifi Profile");
                            button_install_vpn.setText("Reinstall Wifi Profile");
                        }
                    }
                }
                button_install_vpn.setOnClickListener((v) -> {

                    // Adding the network needs Wi-Fi on; otherwise a snack asks the user to enable
                    // it.
                    if (ConnectionUtils.isWifiConnected(getActivity())) {
                        // Dismissed in both branches of enableMelreRen.
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setMessage("Processing...");
                        progressDialog.show();
                        enableMelreRen();
                    } else {
                        UserInterface.showSnack("Enable Wifi in the settings", true, root_layout, null, null);
                    }
                });
                return view;
            }

            public void enableMelreRen(){
                WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                String connectionOne = wifiManager.getConnectionInfo().getSSID();
                // getSSID wraps UTF-8 names in quotes, so they are stripped before comparing. For
                // example, "\"Net\"" becomes "Net".
                if ((connectionOne.replace("\"","")).equals(ShareGApplication.getNetworkSSID())){
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    ShareGApplication shareGApplication = (ShareGApplication) getActivity().getApplication();
                    shareGApplication.getChildFragmentManager().beginTransaction().replace(R.id.shareg_main_container, UI.getInstance(2)).commit();
                }else {
                    WifiConfiguration wifiConfig = new WifiConfiguration();
                    // WifiConfiguration expects the SSID and pre-shared key as quoted strings.
                    wifiConfig.SSID = "\"" + ShareGApplication.getNetworkSSID() + "\"";
                    wifiConfig.preSharedKey = "\"" + ShareGApplication.getNetworkPass() + "\"";
                    int netId = wifiManager.addNetwork(wifiConfig);
                    // addNetwork returns -1 on failure; the configuration is saved only for a real
                    // id, but navigation below happens either way.
                    if (netId != -1) {
                        wifiManager.saveConfiguration();
                    }
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    ShareGApplication shareGApplication = (ShareGApplication) getActivity().getApplication();
                    shareGApplication.getChildFragmentManager().beginTransaction().replace(R.id.shareg_main_container, UI.getInstance(2)).commit();
                }

            }


        }
    }

}
