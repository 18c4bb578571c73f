/*
 * Re-adds the device Wi-Fi profile whose SSID and passphrase come from ShareGApplication when the
 * user taps the reinstall button. If the device is already connected to that SSID it reports
 * success and changes nothing; otherwise it adds a WPA pre-shared-key network, saves the
 * configuration and reports the outcome in a snackbar. The back icon pops the fragment back stack.
 */
package co.quadano.sdk.ui.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.utils.UserInterface;

public class ReinstallWifi extends Fragment {
    ImageView imgBack;
    ProgressDialog progressDialog;
    LinearLayout root_layout;
    Button btnReinstall;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=layoutInflater.inflate(R.layout.fragment_reinstall_wifi,container,false);

        imgBack=view.findViewById(R.id.iv_back);
        btnReinstall=view.findViewById(R.id.btn_reinstall);
        root_layout=view.findViewById(R.id.root_layout);
        btnReinstall.setOnClickListener(v -> {
            enableMelreRen();
        });
        imgBack.setOnClickListener(v -> {
            // Pops the back stack at once rather than scheduling the pop.
            getFragmentManager().popBackStackImmediate();
        });

        return view;
    }
    /**
     * Runs entirely on the calling thread, so the progress dialog is shown and dismissed within
     * this one call.
     */
    public void enableMelreRen() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Processing...");
        progressDialog.show();
        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // getSSID wraps the name in double quotes, e.g. "\"Home\"" becomes "Home" before the
        // comparison.
        if (wifiManager.getConnectionInfo().getSSID().replace("\"", "").equals(ShareGApplication.getNetworkSSID())) {
            if (progressDialog != null)
                progressDialog.dismiss();
            UserInterface.showSnack("Wifi profile reinstalled successfully.", true, root_layout, null, null);
        } else {
            WifiConfiguration conf = new WifiConfiguration();
            // WifiConfiguration expects quoted strings for a text SSID and passphrase; without the
            // quotes the values would be read as hex.
            conf.SSID = "\"" + ShareGApplication.getNetworkSSID() + "\"";
            conf.preSharedKey = "\"" + ShareGApplication.getNetworkPass() + "\"";
            int networkId = wifiManager.addNetwork(conf);
            // addNetwork returns -1 on failure; the success message below is shown only when it
            // succeeded.
            if (networkId != -1) {
                wifiManager.saveConfiguration();
            }

            if (progressDialog != null)
                progressDialog.dismiss();
            if (networkId != -1)
                UserInterface.showSnack("Wifi profile reinstalled successfully.", true, root_layout, null, null);
            else
                UserInterface.showSnack("Unable to reinstall Wifi profile.", true, root_layout, null, null);

        }


    }
}
