package co.quadano.sdk.vpn;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.network.NetworkTask;
import co.quadano.sdk.pojo.InAppPurchasePackItems;
import co.quadano.sdk.ui.fragments.Splash;
import co.quadano.sdk.utils.Constants;
import co.quadano.sdk.utils.GsonUtils;
import co.quadano.sdk.utils.UserInterface;
import com.fendatro.smartconnect.SolleVel;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.ContentMetadata;
import io.branch.referral.util.LinkProperties;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.strongswan.android.logic.VpnStateService;

public class HomeVpn extends Fragment {


	TextView offer_message,offer_link;
	TextView offer_button;

	TextView remainingCredits, remainingCreditsLabel;


	public static ShareGApplication sharegApplication;



	/**
	 * Parses a basicDetail response whose "data" field is decrypted into the JSON payload. Each
	 * group of fields sits in its own try so that one missing or malformed key only skips that
	 * group. All work is posted to the UI thread because it touches views, and getActivity() must
	 * be non-null when this is called.
	 */
	public void userDataUpdate(String response) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				try {
					JSONObject jsonObject = new JSONObject(response);
					JSONObject responseObject = new JSONObject(
							UserInterface.cyberDecrypt(jsonObject
									.getString("data")));

					try {
						// The offer banner flag is true only when offerDetails exists and
						// offerStatus is true; every other path sets it false before
						// bannerDisplay() runs.
						if (responseObject.has("offerDetails")) {

							JSONObject offerDetailsObject = responseObject.getJSONObject("offerDetails");

							if (offerDetailsObject.has("offerStatus")) {

								if(offerDetailsObject.getBoolean("offerStatus")){
									offer_button.setVisibility(View.GONE);
									offer_link.setVisibility(View.GONE);
									ShareGApplication.setIsOfferBannerDisplay(true);
									if (offerDetailsObject.has("offerMessage")) {
										offer_message.setText(offerDetailsObject.getString("offerMessage"));
									}else{
										offer_message.setText("No Message Here");
									}


									// A non-empty externalURLLink takes precedence: the HTML link
									// is shown and the button stays hidden. With an empty or
									// missing link, the button is shown only when offerButtonText
									// is non-empty.
									if(offerDetailsObject.has("externalURLLink") ){

										if(!offerDetailsObject.getString("externalURLLink").isEmpty()) {
											offer_button.setVisibility(View.GONE);
											offer_link.setVisibility(View.VISIBLE);
											offer_link.setText(Html.fromHtml(offerDetailsObject.getString("externalURLLink")));
											offer_link.setMovementMethod(LinkMovementMethod.getInstance());
											offer_link.setPaintFlags(offer_link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);



											// Any parse failure in this block leaves the defaults,
											// which are a null pack array, false flags and empty
											// strings, and setInternalNavigation is still called
											// with them.
											if(offerDetailsObject.has("internalNavigation")){

												InAppPurchasePackItems inAppPurchasePackItems[] = null;
												boolean internalNavigation  = false;
												boolean stripePayment  = false;
												String screen = "";
												String eventName = "";
												String type = "";

												try {
													internalNavigation = offerDetailsObject.getBoolean("internalNavigation");
													if(offerDetailsObject.has("screen")){
														screen = offerDetailsObject.getString("screen");
													}
													if(offerDetailsObject.has("eventName")){
														eventName = offerDetailsObject.getString("eventName");
													}
													if(offerDetailsObject.has("type")){
														type = offerDetailsObject.getString("type");
													}
													if(offerDetailsObject.has("stripePayment")){
														stripePayment = offerDetailsObject.getBoolean("stripePayment");
													}
													// An absent or empty unitedPack leaves
													// inAppPurchasePackItems null rather than an empty
													// array.
													if(responseObject.has("unitedPack") && responseObject.getJSONArray("unitedPack").length() > 0){
														JSONArray inAppArray = responseObject.getJSONArray("unitedPack");

														inAppPurchasePackItems = GsonUtils.getInstance().fromJson(inAppArray.toString(),
																InAppPurchasePackItems[].class);
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
												ShareGApplication.setInternalNavigation(inAppPurchasePackItems,internalNavigation,screen,stripePayment,type,eventName);
											}

											if(offerDetailsObject.has("externalURL")){
												ShareGApplication.setExternalURL(offerDetailsObject.getString("externalURL"));
											}

										}else{
											offer_link.setVisibility(View.GONE);
											if (offerDetailsObject.has("offerButtonText") ) {

												if(offerDetailsObject.getString("offerButtonText").isEmpty()){
													offer_button.setVisibility(View.GONE);
												}else {
													offer_button.setVisibility(View.VISIBLE);
													offer_button.setText(offerDetailsObject.getString("offerButtonText"));



													// Same navigation parsing as the link branch; a
													// change here has to be repeated in the other two
													// copies.
													if(offerDetailsObject.has("internalNavigation")){

														InAppPurchasePackItems inAppPurchasePackItems[] = null;
														boolean internalNavigation  = false;
														boolean stripePayment  = false;
														String screen = "";
														String eventName = "";
														String type = "";

														try {
															internalNavigation = offerDetailsObject.getBoolean("internalNavigation");
															if(offerDetailsObject.has("screen")){
																screen = offerDetailsObject.getString("screen");
															}
															if(offerDetailsObject.has("eventName")){
																eventName = offerDetailsObject.getString("eventName");
															}
															if(offerDetailsObject.has("type")){
																type = offerDetailsObject.getString("type");
															}
															if(offerDetailsObject.has("stripePayment")){
																stripePayment = offerDetailsObject.getBoolean("stripePayment");
															}
															if(responseObject.has("unitedPack") && responseObject.getJSONArray("unitedPack").length() > 0){
																JSONArray inAppArray = responseObject.getJSONArray("unitedPack");
																inAppPurchasePackItems = GsonUtils.getInstance().fromJson(inAppArray.toString(),
																		InAppPurchasePackItems[].class);
															}
														} catch (Exception e) {
															e.printStackTrace();
														}
														ShareGApplication.setInternalNavigation(inAppPurchasePackItems,internalNavigation,screen,stripePayment,type,eventName);
													}
													if(offerDetailsObject.has("externalURL")){
														ShareGApplication.setExternalURL(offerDetailsObject.getString("externalURL"));
													}
												}
											}
										}

									}else{
										if (offerDetailsObject.has("offerButtonText") ) {

											if(offerDetailsObject.getString("offerButtonText").isEmpty()){
												offer_button.setVisibility(View.GONE);
											}else {
												offer_button.setVisibility(View.VISIBLE);
												offer_button.setText(offerDetailsObject.getString("offerButtonText"));



												if(offerDetailsObject.has("internalNavigation")){

													InAppPurchasePackItems inAppPurchasePackItems[] = null;
													boolean internalNavigation  = false;
													boolean stripePayment  = false;
													String screen = "";
													String eventName = "";
													String type = "";

													try {
														internalNavigation = offerDetailsObject.getBoolean("internalNavigation");
														if(offerDetailsObject.has("screen")){
															screen = offerDetailsObject.getString("screen");
														}
														if(offerDetailsObject.has("eventName")){
															eventName = offerDetailsObject.getString("eventName");
														}
														if(offerDetailsObject.has("type")){
															type = offerDetailsObject.getString("type");
														}
														if(offerDetailsObject.has("stripePayment")){
															stripePayment = offerDetailsObject.getBoolean("stripePayment");
														}
														if(responseObject.has("unitedPack") && responseObject.getJSONArray("unitedPack").length() > 0){
															JSONArray inAppArray = responseObject.getJSONArray("unitedPack");
															inAppPurchasePackItems = GsonUtils.getInstance().fromJson(inAppArray.toString(),
																	InAppPurchasePackItems[].class);
														}
													} catch (Exception e) {
														e.printStackTrace();
													}
													ShareGApplication.setInternalNavigation(inAppPurchasePackItems,internalNavigation,screen,stripePayment,type,eventName);
												}
												if(offerDetailsObject.has("externalURL")){
													ShareGApplication.setExternalURL(offerDetailsObject.getString("externalURL"));
												}
											}
										}
									}
								}else{
									ShareGApplication.setIsOfferBannerDisplay(false);
								}
							}else{
								ShareGApplication.setIsOfferBannerDisplay(false);
							}
						}else{
							ShareGApplication.setIsOfferBannerDisplay(false);
						}

						bannerDisplay();
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						if (responseObject.has("findExistingAppRating") && responseObject.getJSONObject("findExistingAppRating").has("status")){

							// Once isAppRated is true it is never overwritten or persisted again
							// here; only a false flag takes the server value.
							if(!ShareGApplication.isAppRated) {

								ShareGApplication.isAppRated = responseObject.getJSONObject("findExistingAppRating").getBoolean("status");

								SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
								SharedPreferences.Editor editor = prefs.edit();
								editor.putBoolean(Constants.APP_RATED,ShareGApplication.isAppRated);
								// commit() writes synchronously on the UI thread, so the stored
								// flag is in place before this runnable returns.
								editor.commit();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						if (responseObject.has("stripeCustomerId")){
							ShareGApplication.setStripeCustomerId(responseObject.getString("stripeCustomerId"));
						}
						if (responseObject.has("isStripePayment")){
							ShareGApplication.setIsStripePayment(responseObject.getBoolean("isStripePayment"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						if (responseObject.has("userPurchaseIdentifier")) {
							ShareGApplication.setUserPurchaseIdentifier(responseObject.getString("userPurchaseIdentifier"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						if (responseObject.has("email")) {
							ShareGApplication.seteMailId(responseObject.getString("email"));
						}
						// Both "N/A" and an empty address count as no email, so either one shows
						// the email banner. geteMailId() is read even when the response has no
						// email key, so a null stored value throws here and skips bannerDisplay().
						if (!ShareGApplication.geteMailId().equals("N/A") && !ShareGApplication.geteMailId().isEmpty() ) {
							ShareGApplication.setIsEmailBannerDisplay(false);
						} else {
							ShareGApplication.setIsEmailBannerDisplay(true);
						}
						bannerDisplay();
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						if (responseObject.has("isEmailVerified")) {
							ShareGApplication.setIsEmailVerified(responseObject.getBoolean("isEmailVerified"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						if(ShareGApplication.getEmailVerifyListener() != null) {
							ShareGApplication.getEmailVerifyListener().onLoadEmailBanner();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// All three keys are read before the setter runs, so if any one is missing
					// none of the splash texts is updated.
					try{
						String currentData = responseObject.getString("noConnectionMessageAndroid");
						String planeData = responseObject.getString("planePopupMessage");
						String planeDataTitle = responseObject.getString("planePopupTitle");
						ShareGApplication.setSplashDescription(null, currentData,planeData,planeDataTitle);
					}catch (Exception e){
						e.printStackTrace();
					}

					// This read sits outside its own try, so a missing or non-numeric
					// earnedCredits aborts every step after it in the outer try, including the
					// WEB_PORTAL_ENABLE read.
					ShareGApplication.setEarnedCredits(responseObject.getDouble("earnedCredits"));

					try {
						ShareGApplication.isWebPortalEnable = responseObject.getBoolean("WEB_PORTAL_ENABLE");
					} catch (Exception e) {
						e.printStackTrace();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				// Runs after the parse blocks even when parsing failed, so the shared state UI is
				// refreshed with thisSession only while the VPN service reports CONNECTED and
				// sharegApplication has been set.
				if (DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased != null
						&& DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.mService != null
						&& DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.mService.getState() != null
						&& DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.mService.getState() == VpnStateService.State.CONNECTED
						&& sharegApplication != null) {

					sharegApplication.getOnShareGStateChanged().updateUI(thisSession);
				}

			}
		});

	}

	/**
	 * Caches the referral fields in default preferences. Because all four getters run before
	 * commit, a missing key throws and nothing is saved. A short link is requested only if none is
	 * stored yet.
	 */
	public void userRefferalUpdate(String response) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject referralObj = new JSONObject(response);
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SolleVel.getApplicationContext());
					SharedPreferences.Editor editor = prefs.edit();

					// The credits field uses getInt, so a fractional value from the server is
					// truncated and a non-numeric one throws.
					editor.putString("referral_code", referralObj.getString("code"));
					editor.putString("referral_message", referralObj.getString("message"));
					editor.putString("referral_description", referralObj.getString("description"));
					editor.putInt("referral_credits", referralObj.getInt("credits"));
					editor.commit();

					if (!ShareGApplication.isBranchLinkAvailable()) {
						createBranchLink(referralObj.getString("code"), referralObj.getString("message"));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Builds a Branch share link that carries the referral code both as content metadata and as a
	 * control parameter. The link is stored only on success; on error nothing is stored, so the
	 * next referral update tries again.
	 */
	private void createBranchLink(String referralCode, String message) {
		ContentMetadata cm = new ContentMetadata().
				addCustomMetadata("referral_code", referralCode).
				addCustomMetadata("$fallback_url", "app.netshare.example");

		BranchUniversalObject buo = new BranchUniversalObject()
				.setCanonicalIdentifier("content/12345")
				.setTitle("Netshare")
				.setContentDescription(message)
				.setContentImageUrl("https://cdn.branch.io/branch-assets/1579675364580-og_image.jpg")
				.setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
				.setLocalIndexMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
				.setCanonicalUrl("https://portal.netshare.example")
				.setContentMetadata(cm);

		LinkProperties lp = new LinkProperties()
				.setChannel("facebook")
				.setFeature("sharing")
				.setCampaign("content 123 launch")
				.setStage("new user")
				.addControlParameter("$desktop_url", "https://portal.netshare.example")
				.addControlParameter("$canonical_url","https://portal.netshare.example")
				.addControlParameter("custom", "data")
				.addControlParameter("referral_code", referralCode)
				.addControlParameter("custom_random", Long.toString(Calendar.getInstance().getTimeInMillis()));


		buo.generateShortUrl(getActivity(), lp, new Branch.BranchLinkCreateListener() {
			@Override
			public void onLinkCreate(String url, BranchError error) {
				if (error == null) {
					ShareGApplication.setBranchLink(url);
				}
			}
		});
	}

	/**
	 * Fetches basic details with up to three retries. With count starting at 0, the calls are made
	 * with count 0, 1, 2 and 3, and a call only retries while count <= 2. A 401 or 402 never
	 * retries and sends the user to the Splash screen instead.
	 */
	public void getBasicDetails(final int count) {
		if (getActivity() == null) {
			return;
		}

		NetworkTask networkTask = new NetworkTask(getActivity(), false, 1);
		// The fragment may detach before the response arrives, so the callback drops the result
		// when getActivity() is null.
		networkTask.setCallbackListener((response, error) -> {
			if (getActivity() == null) {
				return;
			}

			if (error == null && response != null) {
				userDataUpdate(response);
			} else if (error != null) {
				if (error.getResponseCode() == 401
						|| error.getResponseCode()==402){
					if ( getActivity() != null) {
						dismissDialogs();
						((ShareGApplication) getActivity().getApplication()).getChildFragmentManager().beginTransaction().replace(R.id.shareg_main_container, Splash.getInstance(1)).commitAllowingStateLoss();
					}
				}else if (count <= 2) {
					getBasicDetails(count + 1);
					return;
				}
			}
		});
		networkTask.execute("me/config/basicDetail/V2");
	}

	/**
	 * Same retry and 401/402 handling as getBasicDetails, applied to the referral endpoint.
	 */
	public void getRefferalDetails(final int count) {

		if (getActivity() == null) {
			return;
		}
		NetworkTask networkTask = new NetworkTask(getActivity(), false, 1);
		networkTask.setCallbackListener((response, error) -> {
			if (getActivity() == null) {
				return;
			}

			if (error == null && response != null) {
				userRefferalUpdate(response);
			} else if (error != null) {
				if (error.getResponseCode() == 401
						|| error.getResponseCode()==402){
					if ( getActivity() != null) {
						dismissDialogs();
						((ShareGApplication) getActivity().getApplication()).getChildFragmentManager().beginTransaction().replace(R.id.shareg_main_container, Splash.getInstance(1)).commitAllowingStateLoss();
					}
				}else if (count <= 2) {
					getRefferalDetails(count + 1);
					return;
				}
			}
		});
		networkTask.execute("me/config/getReferral");

	}

	/**
	 * Static, so all instances share one session object, and that object is what gets passed to
	 * updateUI.
	 */
	public static SessionVpnDataBased thisSession = new SessionVpnDataBased();

	/**
	 * Formats the remaining quota, in MB, for the credits view. A null unlimited, remaining or
	 * isInFlightAccess value throws on unboxing, and the outer catch then leaves the label
	 * unchanged.
	 */
	private void updateDatasToTab(Boolean unlimited, Double remaining, Boolean isInFlightAccess) {

		try {

			String remainingText = "0";

			if (unlimited == true) {

				remainingCreditsUpdateDefaultColor();
				remainingCredits.setText("Unlimited");
			} else {
				try {

					// For example, 2048 becomes "2 GB", 1536 becomes "1.5 GB" through round to 2
					// places, and 512 becomes "512 MB".
					if (remaining / 1024 >= 1) {
						if (remaining % 1024 == 0) {
							remainingText = (int) (remaining / 1024) + " GB";
						} else {
							remainingText = UserInterface.round(remaining / 1024, 2) + " GB";
						}
					} else {
						// Values under 1024 are rounded to whole MB and passed to roundWithComma;
						// any exception here keeps the "0" default.
						remainingText = UserInterface.roundWithComma(UserInterface.round(remaining, 0)) + " MB";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				remainingCredits.setText(remainingText);
				remainingCreditsUpdateDefaultColor();
			}

			if(isInFlightAccess){
				remainingCreditsLabel.setText("In-Flight");
			} else {
				remainingCreditsLabel.setText("Premium");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
