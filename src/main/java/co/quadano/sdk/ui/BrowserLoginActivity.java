/*
 * Hosts a login page in a WebView and watches the connection manager's status while the screen is
 * in the foreground. The URL comes from the "browser_url" extra, with a fixed fallback page. The
 * "network" extra names the network in the certificate error dialog. Each finished page load asks
 * the manager to test connectivity, and when the listener sees CONNECTED it removes and destroys
 * the WebView and finishes. The listener is registered in onResume and removed in onPause, so
 * status changes while paused are not seen.
 */
package co.quadano.sdk.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import co.quadano.sdk.R;

import com.fendatro.smartconnect.SolleVel;
import com.fendatro.smartconnect.SMCException;
import com.fendatro.smartconnect.connection.SMCConnectionManager;
import com.fendatro.smartconnect.connection.SMCNetwork;
import com.fendatro.smartconnect.connection.SMCStatusCode;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

/**
 * Shows a login page in a WebView and closes itself when the connection manager reports a
 * connected status.
 */
public class BrowserLoginActivity extends AppCompatActivity {
	/**
	 * Loaded when the extras carry no browser_url or an empty one.
	 */
	private static final String INITIAL_BROWSER_LOGIN_URL = "http://www.google.com";
	
	private static final String TAG = "BrowserLoginActivity";	
	 
	/**
	 * Filled from the "network" extra and inserted into the certificate error message.
	 */
	private String mNetworkName = "";
  	
  	private ProgressBar mProgressBar;
	private WebView mWebView; 
	/**
	 * Non-null only while registered with the connection manager;
	 * unregisterConnectionProgressReceiver clears it.
	 */
	private ConnectionProgressReceiver mConnectionProgressReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browser_login);

		mProgressBar = (ProgressBar)findViewById(R.id.progress_bar);
		
		mWebView = (WebView)findViewById(R.id.browser_webview);
		// Zero leaves the initial scale to the WebView default. Together with wide viewport and
		// overview mode, the page opens zoomed out to the screen width.
		mWebView.setInitialScale(0);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);


		iPassWebViewClient iPassWebViewClient = new iPassWebViewClient();
		mWebView.setWebViewClient(iPassWebViewClient);


		Bundle d = getIntent().getExtras();
		// With no extras at all, no URL is loaded and the WebView stays blank.
		if (d != null){ 
			mNetworkName = d.getString("network");
			String browserURL = d.getString("browser_url");
			Log.i(TAG, "onCreate :", browserURL );
			if (!StringUtil.isNullOrEmpty(browserURL)){
				mWebView.loadUrl(browserURL);
			} else {
				mWebView.loadUrl(INITIAL_BROWSER_LOGIN_URL);
			}
		}
	}

	@Override
	protected void onPause() {
		unregisterConnectionProgressReceiver();
		super.onPause();
	}

	private void unregisterConnectionProgressReceiver() {
		if(mConnectionProgressReceiver != null) {
			try {
				SolleVel.getConnectionManager().removeConnectionListener(mConnectionProgressReceiver);
			} catch (SMCException e) {
				Log.e(e.getMessage());
			}
			// Cleared even when removal throws, so the next registration starts with a new
			// listener.
			mConnectionProgressReceiver = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerConnectionProgressReceiver();
	}
	
	private void registerConnectionProgressReceiver(){
		// Removing any earlier listener first keeps repeated onResume calls from leaving two
		// listeners registered.
		unregisterConnectionProgressReceiver();
		mConnectionProgressReceiver = new ConnectionProgressReceiver();
		try {
			SolleVel.getConnectionManager().registerConnectionStatusListener(mConnectionProgressReceiver);
		} catch (SMCException e) {
			Log.e(e.getMessage());
		}
	}
	
	private  class ConnectionProgressReceiver implements SMCConnectionManager.ISMCConnectionListener {
		@Override
		public void onConnectionStatusChanged(int status, int subStatus,
				SMCNetwork ntkInfo, int errorCode, int browserSourceId, Object extra) {
			// A connected status closes the login browser
			if(status == SMCStatusCode.ConnectionStatusCode.CONNECTED) {
				// Finishes with result 0, the value of RESULT_CANCELED.
				removeBrowserAndFinishView(0);
				return;
			}
		}		
	}	
  
	private class iPassWebViewClient extends WebViewClient {  
		
		private static final String TAG = "iPassWebViewClient";
		private AlertDialog mSslErrorDialog;
			
	    @Override 
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {	   	
	        // Each link is loaded in this same WebView, and the default result is returned
	        // afterwards.
	        view.loadUrl(url);  	       	    		
	    	return super.shouldOverrideUrlLoading(view, url);
	    }


		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			Log.e(TAG, "Error:" + errorCode + " " + description + "URL:" + failingUrl);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) { 
		    super.onPageStarted(view, url, favicon);
			// Shown while a page loads and hidden again in onPageFinished.
			mProgressBar.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			Log.i(TAG, "onPageFinished :", url );

			try {
				// Each finished page triggers a connectivity test, which can lead to the CONNECTED
				// callback that closes this screen.
				SolleVel.getConnectionManager().testConnectivity();
			} catch (SMCException e) {
				e.printStackTrace();
			}

			super.onPageFinished(view, url);

			if (mProgressBar.isShown()){
				mProgressBar.setVisibility(View.GONE);
			}
		}
		
		@Override 
		public void onReceivedSslError(WebView view,final SslErrorHandler handler, SslError error) {
			// Only one certificate dialog is open at a time; later errors return here while it is
			// showing.
			if (mSslErrorDialog != null && mSslErrorDialog.isShowing()) {
				return;
			}
			SpannableString message = new  SpannableString (getString(R.string.ssl_error_message, mNetworkName));
			// Proceed lets the load continue despite the certificate error. Cancel stops it and
			// also closes the activity.
			mSslErrorDialog =
			new AlertDialog.Builder(BrowserLoginActivity.this)
			.setTitle(getString(R.string.ssl_error_title))
			.setPositiveButton(getString(R.string.proceed), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					handler.proceed();
				}
			})
			.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					handler.cancel();
					finish();
				}
			})
			.setIcon(android.R.drawable.ic_dialog_info)
			.setMessage(message)
			.create();
			mSslErrorDialog.show();
		}					
	}
	
	private void removeBrowserAndFinishView(final int result){
		// Posted with runOnUiThread so the view removal and finish happen on the UI thread,
		// whichever thread calls this method.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try{
					// The WebView is destroyed only after it is detached from a parent. If it has
					// no parent, it is left as is, but the activity still finishes.
					if(mWebView != null) {
						ViewGroup vg = (ViewGroup)mWebView.getParent();
						if (vg != null) {
							vg.removeView(mWebView);
							mWebView.destroy();
						}
					}

					setResult(result);
					finish();
				}	
				catch (Exception e) {
					Log.e(e.getMessage());
				}
		  }
		});	
	}
}
