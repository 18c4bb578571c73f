/*
 * Shows the terms page whose URL comes from ShareGApplication.getTos() in a WebView under a
 * collapsing toolbar titled "Terms and Conditions". A progress indicator shown in onCreate covers
 * the first load, and MyBrowser shows and hides it again for each page.
 */
package co.quadano.sdk.ui;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.utils.UserInterface;

import com.google.android.material.appbar.CollapsingToolbarLayout;

public class PostPaidTermAndService extends AppCompatActivity {

    WebView webView;
    private ImageView ivBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_conditions_pp);
		// Shown before the WebView is set up; MyBrowser.onPageFinished is what hides it.
		UserInterface.showProgress("Loading...", this);
        ivBack = findViewById(R.id.iv_back);
        webView = findViewById(R.id.webview);
        // JavaScript and DOM storage are enabled so that script-driven content on the page can
        // run, and pinch zoom works without the on-screen zoom buttons.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // The cache, history and form data are cleared and form saving is turned off, so each
        // visit loads the page again and keeps no typed input.
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setSaveFormData(false);
        webView.clearFormData();
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new MyBrowser());
		CollapsingToolbarLayout collapsing_toolbar = findViewById(R.id.collapsing_toolbar);
		Typeface medium = Typeface.createFromAsset(getAssets(), "Roboto_Medium.ttf");
		collapsing_toolbar.setCollapsedTitleTypeface(medium);
		collapsing_toolbar.setExpandedTitleTypeface(medium);
        String url = ShareGApplication.getTos(); 

       collapsing_toolbar.setTitle("Terms and Conditions");
        webView.loadUrl(url);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onPause() {

        super.onPause();
    }


    /**
     * Each page start, including redirects and followed links, shows a progress indicator the user
     * can cancel, and each page finish hides it.
     */
    public class MyBrowser extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            UserInterface.showCancellableProgress("Loading...",PostPaidTermAndService.this);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            System.out.println("on finish");
            UserInterface.hideProgress(PostPaidTermAndService.this);
        }
    }
}
