package co.quadano.sdk.ui.fragments;

import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.quadano.sdk.R;

/**
 * Opens the admin page of the router this phone's Wi-Fi goes through, so its owner can set it up
 * for sharing. The address is the Wi-Fi's gateway as DHCP gave it; off Wi-Fi the screen closes.
 */
public class RouterConfigWebview extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.router_config_webview);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        String url = routerUrl();
        // url is null when there is no Wi-Fi manager, no DHCP info, or no gateway.
        if (url == null) {
            Toast.makeText(this, "Connect to your router's Wi-Fi first", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        WebView webView = findViewById(R.id.router_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links inside this view instead of handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    private String routerUrl() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager == null ? null : wifiManager.getDhcpInfo();
        // A gateway of 0 means DHCP gave no address, as when the phone is off Wi-Fi.
        if (dhcpInfo == null || dhcpInfo.gateway == 0) {
            return null;
        }
        return "http://" + Formatter.formatIpAddress(dhcpInfo.gateway) + "/";
    }
}
