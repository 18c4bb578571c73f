/*
 * Runs device activation against a remote server as a small event-driven state machine and reports
 * progress to the caller through an Android Handler. Each activate method stores the caller's
 * Handler, builds a new ActivationStateMachine and posts a start event that carries a token, a
 * credential, an OpenID id or voucher data. The request-progress state posts a JSON body with
 * OkHttp and parses the reply with Gson. On a SUCCESS reply it posts a download event, and that
 * state fetches and unpacks the listed resources and hands them to ProvisionManager, which calls
 * back onDownloadSucess or onDownloadFail. The success callback stores the returned credentials
 * and client ID, resets device status and posts the done event, while every state reports only
 * through postMessage with integer codes on the shared handler.
 */
package com.fendatro.smartconnect.activation;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.fendatro.smartconnect.SolleVel;
import com.fendatro.smartconnect.credential.SMCCredential;
import com.cytaren.proguard.NonObfuscateable;
import com.sollevel.R;
import com.sollevel.aca.AcaRegistrationManager;
import com.sollevel.auth.ixvirio.DSRegData;
import com.sollevel.auth.ixvirio.DSRegistrar;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.data.Config;
import com.sollevel.data.ResourceDownloader;
import com.sollevel.data.UserPref;
import com.sollevel.statemachine.AbstractState;
import com.sollevel.statemachine.OMPayload;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.statemachine.StateMachineEvent;
import com.sollevel.update.ProvisionManager;
import com.sollevel.util.DeviceInfo;
import com.sollevel.util.JsessionIdUtil;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;
import com.sollevel.util.iPassFile;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance per process, obtained through getInstance. Every activate call overwrites
 * mStatusHandler and mStateMachine, so the most recent call owns both fields.
 */
class ActivationManager
{
	private static ActivationManager mInstance = null;
	private static String TAG = "OM.ActivationManager";
	/**
	 * The context captured when the instance is first created. It is used for string resources,
	 * preferences, the package name and the private Profile_update directory.
	 */
	private final Context mAppContext;
	private ApplicationPrefs mApplicationPref;
	/**
	 * Receives every status code sent by postMessage. It stays null until an activate method runs,
	 * so no state can post before one of those calls.
	 */
	private Handler mStatusHandler;
	private ActivationStateMachine mStateMachine;
	private ProvisionManager mProvisionManager;
	private UserPref mUserPref;
	/**
	 * Header name and value attached to every POST that postRequest builds. The value is read once
	 * from a string resource in the constructor.
	 */
	private final String X_OM_ACA_KEY;
	private final String X_OM_ACA_KEY_VAL ;

	// Voucher error codes
	private static final String SDK_KEY_NULL = "SDK_KEY_NULL";
	/**
	 * Compared case-sensitively in the switch of getMappedStatusCode. Any status string not listed
	 * among these constants maps to the same code as the last four.
	 */
	private static final String SDK_KEY_INVALID = "SDK_KEY_INVALID";
	private static final String USER_SUSPENDED = "USER_SUSPENDED";
	private static final String VOUCHER_SETUP_UNAVAILABLE = "VOUCHER_SETUP_UNAVAILABLE";
	private static final String VOUCHER_INVALID = "VOUCHER_INVALID";
	private static final String VOUCHER_EXPIRED = "VOUCHER_EXPIRED";
	private static final String VOUCHER_SUSPENDED = "VOUCHER_SUSPENDED";
	private static final String USER_EMAIL_IN_USE = "USER_EMAIL_IN_USE";
	private static final String USER_REGISTRATION_FAILURE = "USER_REGISTRATION_FAILURE";
	private static final String APP_ID_NULL = "APP_ID_NULL";
	private static final String KEYVALIDATE_RESPONSE_NULL = "KEYVALIDATE_RESPONSE_NULL";
	private static final String VOUCHER_VALIDATE_API_RESPONSE_NULL = "VOUCHER_VALIDATE_API_RESPONSE_NULL";
	private static final String SDK_VALIDATION_EXCEPTION = "SDK_VALIDATION_EXCEPTION";


	/**
	 * Timeouts in seconds, and postRequest applies the same value to both connect and read. Token,
	 * credential and voucher requests use the medium value, and OpenID requests use the long one.
	 */
	private static final int DEFAULT_CONNECT_TIMEOUT = 20;
	private static final int MEDIUM_CONNECT_TIMEOUT = 60;
	private static final int LONG_CONNECT_TIMEOUT = 90;

	/**
	 * Selects which branch of ActivationRequestProgressState.onEnter builds and sends the request.
	 */
	private enum ActivationRequestType {
		TOKEN, CREDENTIAL, OPENID, VOUCHER
	}

	/**
	 * Only ACTIVATION leads to downloads, because ResponseDownloadState takes no action for
	 * UPDATE.
	 */
	private enum ResponseDownloadType
	{
		ACTIVATION,
		UPDATE
	}

	/**
	 * Carries the request inputs from the start event into ActivationRequestProgressState. Each
	 * constructor sets the URL and exactly one of token, credential or voucher data and leaves the
	 * other two null. OPENID requests reuse the token slot to hold the OpenID id.
	 */
	private class ActivationRequestEventPayload extends OMPayload
	{
		private ActivationRequestType mRequestType;
		private String mToken;
		private SMCCredential mCredential;
		private SMCVoucherData mVoucherData;
		private String mUrl;

		public String getToken()
		{
			return mToken;
		}

		public SMCCredential getCredential()
		{
			return mCredential;
		}

		public SMCVoucherData getVoucherData()
		{
			return mVoucherData;
		}

		public String getUrl()
		{
			return mUrl;
		}

		ActivationRequestType getActivationType()
		{
			return mRequestType;
		}
		ActivationRequestEventPayload(ActivationRequestType type, String SDKActivationServerUrl, String token)
		{
			mRequestType = type;
			mToken = token;
			mUrl = SDKActivationServerUrl;
		}

		ActivationRequestEventPayload(ActivationRequestType type, String SDKActivationServerUrl, SMCCredential credential)
		{
			mRequestType = type;
			mCredential = credential;
			mUrl = SDKActivationServerUrl;
		}

		ActivationRequestEventPayload(ActivationRequestType type, String VoucherServerUrl, SMCVoucherData voucherData) {
			mRequestType = type;
			mVoucherData = voucherData;
			mUrl = VoucherServerUrl;
		}
	}

	/**
	 * Wraps the activation response for the done event. The handling in RequestDoneState shown
	 * here only logs and does not read it.
	 */
	class ActivationRequestDoneEventPayload extends OMPayload
	{
		private ActivationResponse mActivationResponse;

		public ActivationRequestDoneEventPayload(ActivationResponse activationResponse)
		{
			mActivationResponse = activationResponse;
		}

		public ActivationResponse getActivationResponse()
		{
			return mActivationResponse;
		}
	}

	/**
	 * Built only by sendActivationResponseDownloadEvent. The onEvent method and the transition
	 * table route it by its Java class, not by the RESPONSE_DOWNLOAD_EVENT name string.
	 */
	class ResponseDownloadEvent extends StateMachineEvent
	{
		public ResponseDownloadEvent(ResponseDownloadType responseDownloadType, ActivationResponse response)
		{
			super(RESPONSE_DOWNLOAD_EVENT);
			this.mPayload = new ResponseDownloadEventPayload(responseDownloadType, response);
		}
	}

	/**
	 * Tells ResponseDownloadState whether to download resources (ACTIVATION) and supplies the
	 * parsed reply those resources come from.
	 */
	class ResponseDownloadEventPayload extends OMPayload
	{
		private ResponseDownloadType mDownloadType;
		private ActivationResponse mActivationResponse;

		public ResponseDownloadEventPayload(ResponseDownloadType downloadType, ActivationResponse activationResponse)
		{
			mDownloadType = downloadType;
			mActivationResponse = activationResponse;
		}

		public ResponseDownloadType getResponseDownloadType()
		{
			return mDownloadType;
		}

		public ActivationResponse getActivationResponse()
		{
			return mActivationResponse;
		}
	}

	private ActivationManager(Context context)
	{
		mAppContext = context;
		mProvisionManager = ProvisionManager.getInstance(mAppContext);
		mUserPref = UserPref.getInstance(mAppContext);
		mApplicationPref = ApplicationPrefs.getInstance(context);
		X_OM_ACA_KEY = "X-OM-ACA-Key";
		X_OM_ACA_KEY_VAL = context.getResources().getString(R.string.aca_key_value);
	}

	/**
	 * The context passed on the first call is kept. Later calls return the same instance and
	 * ignore their argument.
	 */
	public static ActivationManager getInstance(Context context)
	{
		if (mInstance == null)
		{
			mInstance = new ActivationManager(context);
		}
		return mInstance;
	}

	private static final String RESPONSE_DOWNLOAD_EVENT = "ResponseDownloadEvent";

	/**
	 * Posted by onDownloadSucess only after all preferences are written. It moves the machine from
	 * ResponseDownloadState to RequestDoneState.
	 */
	class ActivationRequestDoneEvent extends StateMachineEvent
	{
		public ActivationRequestDoneEvent(ActivationResponse response)
		{
			super("RequestDoneEvent");
			mPayload = new ActivationRequestDoneEventPayload(response);
		}
	}

	/*
	 * Final state reached once the activation response has been processed.
	 */
	class RequestDoneState extends BaseActivationState
	{

		/**
		 * This is the <code>RequestDoneState</code> constructor, taking in
		 * the owner/parent <code>StateMachine</code>
		 *
		 * @param stateMachine - owner/parent <code>StateMachine</code>
		 */
		public RequestDoneState(StateMachine stateMachine)
		{
			super("RequestDoneState", stateMachine);
		}

		@Override
		public void onEnter()
		{
			super.onEnter();
			Log.i(TAG, "RequestDoneState.onEnter");
		}

		@Override
		public void onExit()
		{
			super.onExit();
		}
	}

	/**
	 * Builds a fresh Message and sends it through mStatusHandler, so it is delivered on that
	 * handler's looper. The what field holds the numeric status used throughout this class, and
	 * obj holds an optional text or null.
	 */
	private void postMessage(int what, Object obj)
	{
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		// forward the message
		mStatusHandler.sendMessage(msg);
	}

	/**
	 * Initial state of the machine. Only ActivationRequestStartEvent leads out of it.
	 */
	class IdleState extends BaseActivationState
	{

		/**
		 * This is the <code>IdleState</code> constructor, taking in
		 * the owner/parent <code>StateMachine</code>
		 *
		 * @param stateMachine
		 *            - owner/parent <code>StateMachine</code>
		 */
		public IdleState(StateMachine stateMachine)
		{
			super("IdleState", stateMachine);
		}
	}

	/**
	 * Reported as the machine's final state through getFinalState.
	 */
	class ExitState extends BaseActivationState
	{
		/**
		 * This is the <code>ExitState</code> constructor, taking in
		 * the owner/parent <code>StateMachine</code>
		 *
		 * @param stateMachine
		 *            - owner/parent <code>StateMachine</code>
		 */
		public ExitState(StateMachine stateMachine)
		{
			super("ExitState", stateMachine);
		}
	}

	/*
	 * Activation state related code
	 */
	public class ActivationStateMachine extends StateMachine
	{
		private IdleState mIdleState;
		private ActivationRequestProgressState mRequestProgressState;
		private ResponseDownloadState mResponseDownlodState;
		private RequestDoneState mRequestDoneState;
		private ExitState mExitState;

		/**
		 * Starts the machine inside its own constructor. Each activate call therefore has a
		 * running machine before it posts the start event.
		 */
		public ActivationStateMachine(Context appContext,
				String iPassServerUrlBase)
		{
			super(appContext, "ActivationStateMachine", iPassServerUrlBase);
			// start StateMachine____________________________________________
			super.start();
		}

		/**
		 * Sets up a linear chain keyed by event class: Idle to RequestProgress to ResponseDownload
		 * to RequestDone. The state objects passed here are the fields assigned in createStates,
		 * so those fields must already be set when this table is built.
		 */
		@Override
		protected void initializeTransitionTable()
		{
			// addTransition(event, fromState, toState)
			addTransition(ActivationRequestStartEvent.class, mIdleState,
				mRequestProgressState);
			addTransition(ResponseDownloadEvent.class, mRequestProgressState,
					mResponseDownlodState);
			addTransition(ActivationRequestDoneEvent.class, mResponseDownlodState,
					mRequestDoneState);
		}

		@Override
		protected void createStates()
		{
			mIdleState = new IdleState(this);
			mRequestProgressState = new ActivationRequestProgressState(this);
			mResponseDownlodState = new ResponseDownloadState(this);
			mRequestDoneState = new RequestDoneState(this);
			mExitState = new ExitState(this);
		}

		@Override
		public AbstractState getInitialState()
		{
			return mIdleState;
		}

		@Override
		public AbstractState getFinalState()
		{
			return mExitState;
		}

		@Override
		public String getOwnerName()
		{
			return null;
		}

		/**
		 * Accepts exactly the three event classes used in the transition table, compared by exact
		 * class, so a subclass of one of them is refused. The three handlers do no work and simply
		 * return true.
		 */
		@Override
		protected boolean onEvent(StateMachineEvent event)
		{
			Class<?> eventClass = event.getClass();
			if (eventClass.equals(ActivationRequestStartEvent.class))
				return onActivationRequestStart();
			else if (eventClass.equals(ResponseDownloadEvent.class))
				return onResponseDownloadEvent();
			else if (eventClass.equals(ActivationRequestDoneEvent.class))
				return onRequestDone();
			else
				return false;
		}

		private boolean onActivationRequestStart()
		{
			return true;
		}

		private boolean onResponseDownloadEvent()
		{
			return true;
		}

		private boolean onRequestDone()
		{
			return true;
		}

	}

	/**
	 * Its three constructors match the three payload constructors. TOKEN and OPENID both use the
	 * String form.
	 */
	private class ActivationRequestStartEvent extends StateMachineEvent
	{
		ActivationRequestStartEvent(ActivationRequestType type, String url, String token)
		{
			super("ActivationRequestStartEvent");
			this.mPayload = new ActivationRequestEventPayload(type, url, token);
		}

		public ActivationRequestStartEvent(ActivationRequestType type, String url, SMCCredential credential)
		{
			super("ActivationRequestStartEvent");
			this.mPayload = new ActivationRequestEventPayload(type, url, credential);
		}

		public ActivationRequestStartEvent(ActivationRequestType type, String url, SMCVoucherData voucherData) {
			super("ActivationRequestStartEvent");
			this.mPayload = new ActivationRequestEventPayload(type, url, voucherData);
		}
	}

	/*
	 * In this state the request for activation is in progress. This state is
	 * responsible for token, credential, OpenID and voucher based activation
	 */
	private class ActivationRequestProgressState extends BaseActivationState
	{
		ActivationRequestProgressState(StateMachine stateMachine)
		{
			super("ActivationRequestProgressState", stateMachine);
		}

		/**
		 * Runs the entire network request synchronously while entering the state. A SUCCESS reply
		 * moves the machine on to the download state. A reply with any other non-empty status
		 * posts -1 with that status, and a null response posts -2. Nothing at all is posted if the
		 * payload is missing or of another type.
		 */
		@Override
		public void onEnter()
		{
			super.onEnter();
			Log.i(TAG, "ActivationRequestProgressState.onEnter");
			ActivationResponse activationResponse = null;
			// Code 1 is posted before any network work begins.
			postMessage(1, null);
			OMPayload payload = super.getPayload();
			if ((payload != null) && (payload instanceof ActivationRequestEventPayload))
			{
				ActivationRequestEventPayload ep = (ActivationRequestEventPayload) payload;
				ActivationRequestType type = ep.getActivationType();
				// Each branch leaves activationResponse null when the reply is empty or cannot be
				// parsed, and that leads to code -2 after the switch.
				switch(type) {
					case TOKEN:
						String responseString = startTokenActivation(ep.getUrl(), ep.getToken());
						if (!StringUtil.isNullOrEmpty(responseString)) {
							activationResponse = parseResponse(responseString);
						}
						break;
					case VOUCHER:
						String voucherActivationURL = ep.getUrl();
						SMCVoucherData voucherData = ep.getVoucherData();

						// Check for null voucher code
						if (StringUtil.isNullOrEmpty(voucherData.getVoucherCode())) {
							Log.e("Voucher is empty");
							postMessage(210, "Voucher cannot be empty");
							return;
						}
						String postData = getVoucherPostData(voucherData);
						Log.v(TAG, "Post param prepared");

						// The first call goes to the voucher server. On success, its acaToken
						// drives a second, token-type call to the activation URL held by Config.
						responseString = postRequest(voucherActivationURL, postData, MEDIUM_CONNECT_TIMEOUT);
						if (!StringUtil.isNullOrEmpty(responseString)) {
							VoucherActivationResponse voucherActivationResponse = parseVoucherResponse(responseString);

							try {
								// If the voucher validation itself is failed, then don't start the token activation
								if (voucherActivationResponse != null) {
									String status = voucherActivationResponse.getStatus();
									if (!StringUtil.isNullOrEmpty(status)) {
										Log.i(TAG, "Voucher Status:", status);
										// This comparison ignores case, unlike the exact SUCCESS
										// check on the activation reply further down.
										if (status.equalsIgnoreCase("Success")) {
											Config config = Config.getInstance(mAppContext);
											String activationToken = voucherActivationResponse.getAcaToken();
											// A Success reply with an empty token sends nothing
											// further and leaves activationResponse null, which
											// results in code -2.
											if (!StringUtil.isNullOrEmpty(activationToken)) {
												Log.i(TAG, "Token is not empty. Proceeding with Token Activation.");
												responseString = startTokenActivation(config.getSdkActivationServerURL(), activationToken);
												if (!StringUtil.isNullOrEmpty(responseString)) {
													activationResponse = parseResponse(responseString);
												}
											}
										} else {
											String message = voucherActivationResponse.getMessage();
											Log.e(TAG, "Activation failed because of " + message);
											// For example, status VOUCHER_EXPIRED posts 206 with
											// the server's message, and an unrecognised status
											// posts 211.
											postMessage(getMappedStatusCode(status), message);
											return;
										}
									} else {
										Log.e(TAG, "Activation failed because of redeem failed");
										postMessage(211, "REDEEM FAILED");
										return;
									}
								} else {
									Log.e(TAG, "Activation failed because of unknown error");
									postMessage(-1, "UNKNOWN_ERROR");
									return;
								}
							} catch (Exception e) {
								Log.e(TAG, "Exception Occured due to:", e.getMessage());
							}
						}
						break;
					case OPENID:
						// The OpenID id travels in the token field of the standard activation
						// body, under the longest timeout.
						responseString = postRequest(ep.getUrl(), getOpenIdPostParams(ep.getToken()).toString(), LONG_CONNECT_TIMEOUT);
						if (!StringUtil.isNullOrEmpty(responseString)) {
							activationResponse = parseResponse(responseString);
						}
						break;
					case CREDENTIAL:
						// Sends the user's name, password and prefix with an empty token.
						responseString = postRequest(ep.getUrl(), getCredentialPostParams(ep.getCredential()).toString(), MEDIUM_CONNECT_TIMEOUT);
						if (!StringUtil.isNullOrEmpty(responseString)) {
							activationResponse = parseResponse(responseString);
						}
						break;
				}

				if (activationResponse != null)
				{
					String status = activationResponse.getStatus();
					// When the status is null or empty, no message is posted and the machine
					// remains in this state.
					if (!StringUtil.isNullOrEmpty(status))
					{
						// Requires an exact, case-sensitive match, so a reply of "success" in
						// lower case is treated as a failure and posts -1.
						if (status.equals("SUCCESS"))
						{
							sendActivationResponseDownloadEvent(ResponseDownloadType.ACTIVATION, activationResponse);
						}
						else
						{
							Log.e(TAG, "Activation failed because of " + status);
							postMessage(-1, status);
						}
					}
				}
				else
				{
					Log.e(TAG, "Activation failed because of unknow error");
					postMessage(-2, "UNKNOWN_ERROR");
				}
			}
		}

		/**
		 * Token activation is shared by the TOKEN branch and by the second step of voucher
		 * activation.
		 */
		private String startTokenActivation(String url, String token) {
			return postRequest(url, getTokenPostParams(token).toString(), MEDIUM_CONNECT_TIMEOUT);
		}

		/**
		 * Gson maps JSON keys onto the field names of ActivationResponse. Malformed JSON is logged
		 * and produces null.
		 */
		private ActivationResponse parseResponse(String responseString) {
			ActivationResponse response = null;
			try {
				response = new Gson().fromJson(responseString, ActivationResponse.class);
			} catch (JsonSyntaxException e) {
				Log.e(TAG, e.getMessage());
			}
			return response;
		}

		/**
		 * Same pattern as parseResponse, but for the voucher server's flat reply.
		 */
		private VoucherActivationResponse parseVoucherResponse(String responseString) {
			VoucherActivationResponse response = null;
			try {
				response = new Gson().fromJson(responseString, VoucherActivationResponse.class);
			} catch (JsonSyntaxException e) {
				Log.e(TAG, e.getMessage());
			}
			return response;
		}

		@Override
		public void onExit()
		{
			super.onExit();
		}

		/**
		 * Assembles the five top-level sections of the activation body. With org.json, passing a
		 * null value to put leaves the key out, so null DS fields or a null token simply do not
		 * appear. A JSONException stops at the failing section and returns whatever was added
		 * before it.
		 */
		private JSONObject getPostData(String smartConnectId,
									   String sdkKey, String appId, String locale, String platform,
									   String productName, String version, String manufacturer, String model,
									   String activationType, SMCCredential cred, String authToken,
									   String type, String encKey, String uuid, String sig, String countryCode, String cv)
		{
			JSONObject root = new JSONObject();
			try {
				root.put("credentialsInfo", getCredentialsInfo(cred, authToken));
				root.put("deviceInfo", getDeviceInfo(smartConnectId, manufacturer, model));
				root.put("productInfo", getProductInfo(locale, platform, productName, version, cv));
				root.put("sdkInfo", getSDKInfo(sdkKey, appId, activationType));
				root.put("dsRequest", getDSRequest(type, encKey, uuid, sig, countryCode));
			} catch (JSONException e) {
				Log.e(TAG, "Error in getPostData: ", e.getMessage());
			}

			return root;
		}

		/**
		 * Builds a flat voucher body, unlike the nested activation body. The SDK key is read from
		 * preferences at the moment of the call.
		 */
		private String getVoucherPostData(SMCVoucherData voucherData) {
			JSONObject root = new JSONObject();
			try {
				root.put("appId", mAppContext.getPackageName());
				root.put("customer", voucherData.getCompanyId());
				root.put("emailaddress", voucherData.getEmail());
				root.put("firstName", voucherData.getFirstName());
				root.put("lastName", voucherData.getLastName());
				root.put("targetplatform", "Android");
				root.put("voucher", voucherData.getVoucherCode());
				root.put("key", ApplicationPrefs.getInstance(mAppContext).getSDKKey());
			} catch (JSONException e) {
				Log.e(TAG, "");
			}

			return root.toString();
		}

		/**
		 * Passes no credential, so credentialsInfo carries an empty name, password and prefix, and
		 * the OpenID id goes into token.
		 */
		private JSONObject getOpenIdPostParams(String openId) {
			return getJsonParams("openid", null, openId);
		}

		private JSONObject getCredentialPostParams(SMCCredential mCredential) {
			return getJsonParams("email", mCredential, "");
		}

		/**
		 * Puts the token into credentialsInfo.token, alongside empty name, password and prefix.
		 */
		private JSONObject getTokenPostParams(String token) {
			return getJsonParams("token", null, token);
		}

		/**
		 * Gathers every value of the activation body: the SDK key, the package name, the default
		 * locale as text such as en_US, product strings from resources, the secured device id, the
		 * XML-escaped build manufacturer and model, and the DS registration fields.
		 */
		private JSONObject getJsonParams(String activationType, SMCCredential cred, String authToken) {
			JSONObject root = null;
			String encKey = null;
			String type = null;
			String uuid = null;
			String sig = null;
			String countryCode = null;
			String guid = null;

			String sdkKey = mApplicationPref.getSDKKey();
			String domain;
			String appId = mAppContext.getPackageName();
			String locale = Locale.getDefault().toString();
			String platform = "Android";
			String productName = mAppContext.getString(R.string.entity_name);
			String version = mAppContext.getString(R.string.ipass_internal_version_number);
			String cv = mAppContext.getString(R.string.ipass_configuration_version);
			String manufacturer;
			String model;

			guid = DeviceInfo.getSecuredDeviceId(mAppContext);
			manufacturer = StringUtil.XmlEscape(Build.MANUFACTURER);
			model = StringUtil.XmlEscape(Build.MODEL);

			// Each DS field is URL-decoded as UTF-8, so a stored a%20b becomes "a b". If one
			// decode throws, that field and every later field stay null and are left out of
			// dsRequest.
			DSRegData regData = getDsRegData();
			if (regData != null) {
				try {
					type = URLDecoder.decode(regData.mType,
						"UTF-8");
					encKey = URLDecoder.decode(regData.mEnckey,
						"UTF-8");
					uuid = URLDecoder.decode(regData.muuid,
						"UTF-8");
					sig = URLDecoder.decode(regData.mSig,
						"UTF-8");
					countryCode = URLDecoder.decode(regData.mCountryCode,
						"UTF-8");

				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
				}
			}

			// The domain is only logged here. getCredentialsInfo adds it to the user name on its
			// own.
			if (cred != null && !StringUtil.isNullOrEmpty(cred.getDomain())) {
				domain = cred.getDomain();
				Log.i(TAG, "Guid = ", guid, ", Domain = ", domain,  ",  Manufacturer = ", manufacturer,  ",  Model = ", model);
			} else {
				Log.i(TAG, "Guid = ", guid,  ",  Manufacturer = ", manufacturer,  ",  Model = ", model);
			}

			root = getPostData(guid, sdkKey, appId, locale, platform, productName, version, manufacturer, model, activationType, cred, authToken, type, encKey, uuid, sig, countryCode, cv);

			return root;
		}

		/**
		 * Any failure while creating the registrar or reading its data is logged and returns null.
		 * That leaves every dsRequest field null, so the object goes out empty.
		 */
		private DSRegData getDsRegData() {
			DSRegData regData = null;
			try {
				DSRegistrar dsr = new DSRegistrar(mAppContext);
				Log.d(TAG, "Getting DSReg data start...");
				regData = dsr.getDSRegData("", "");
				Log.d(TAG, "DSReg data End...");
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
			return regData;
		}

		/**
		 * Creates one OkHttpClient per call and posts the JSON text with the ACA header. Any
		 * Set-Cookie header is passed to JsessionIdUtil before the body is read. Returns the body
		 * text whatever the HTTP status code, leaving the parsing step to decide success. Returns
		 * null on an IOException or when there is no body.
		 */
		private String postRequest(String url, String params, int connectionTimeout) {
			OkHttpClient client = new OkHttpClient.Builder().connectTimeout(connectionTimeout, TimeUnit.SECONDS).readTimeout(connectionTimeout, TimeUnit.SECONDS).build();
			RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params);

			Request request = new Request.Builder()
				.url(url)
				.addHeader(X_OM_ACA_KEY, X_OM_ACA_KEY_VAL)
				.post(body)
				.build();

			try {
				Response response = client.newCall(request).execute();
				if (response != null) {
					if (response.headers() != null){
						String cookies = response.headers().get("Set-Cookie");
						JsessionIdUtil.setCookieString(cookies);
					}
					ResponseBody responseBody = response.body();
					if (responseBody != null) {
						String responseString = responseBody.string();
						return responseString;
					}
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
			}

			return null;
		}
	}

	/*
	 * In this state the obtained profile is processed and stored.
	 */
	private class ResponseDownloadState extends BaseActivationState implements ProvisionManager.IProcessDownloadResourceResult
	{
		/**
		 * Holds the response between onEnter and the later ProvisionManager callbacks. Both
		 * callbacks clear it.
		 */
		private ActivationResponse mActivationResponse;

		ResponseDownloadState(StateMachine stateMachine)
		{
			super("ResponseDownloadState", stateMachine);
		}

		/**
		 * Aborts any provision download already in progress, posts code 2, then downloads each
		 * listed resource into Profile_update.
		 */
		public void onEnter()
		{
			super.onEnter();
			Log.i(TAG, "ActivationResponseDownloadState.onEnter");
			mProvisionManager.abortDownloadIfInProgress();
			postMessage(2, null);
			boolean profileNameFound = false;
			boolean policyNameFound = false;
			boolean directoryFound = false;
			OMPayload payload = super.getPayload();
			if ((payload != null) && (payload instanceof ResponseDownloadEventPayload))
			{
				ResponseDownloadEventPayload rp = (ResponseDownloadEventPayload) payload;
				iPassFile profilePath = new iPassFile(mAppContext.getDir(
					"Profile_update", Context.MODE_PRIVATE)
					.toString());
				ResponseDownloadType type = rp.getResponseDownloadType();

				mActivationResponse = rp.getActivationResponse();

				switch (type)
				{
				case ACTIVATION:
				{
					// Expects profile and jobdata to be present in a SUCCESS reply. A null or
					// empty resource list skips downloading but still calls processDownloadedData,
					// with all three flags false.
					List<Resource> resourceList = mActivationResponse.getProfile().getJobData().getResources();
					ResourceDownloader downloadResource = new ResourceDownloader(mAppContext, "Profile_update");
					if (resourceList != null && resourceList.size() >= 1)
					{
						try
						{
							Log.i(TAG, "Cleaning Profile_update directory");
							// The directory is deleted and recreated only when there is at least
							// one resource to download.
							profilePath.delete();
							profilePath.mkdirs();
						}
						catch (Exception e2)
						{
							Log.e(TAG, e2.getMessage());
							postMessage(-1, null);
							return;
						}

						// The flags record which of Directory, Policy and Profile were listed,
						// matched by exact name. Resources with any other name are downloaded
						// without setting a flag.
						for (Resource element : resourceList)
						{
							if (element.getName().equals("Directory"))
							{
								directoryFound = true;
							}
							else if (element.getName().equals("Policy"))
							{
								policyNameFound = true;
							}
							else if (element.getName().equals("Profile"))
							{
								profileNameFound = true;
							}
							// Spaces in the URL are escaped, so files/my profile.zip becomes
							// files/my%20profile.zip. Any download failure posts -1 and returns
							// before processDownloadedData, so no callback follows.
							if (!downloadResource.downloadToInternalMemory(element.getUrl().replace(" ", "%20")))
							{
								Log.e(TAG, String.format("download failed %s", element.getUrl()));
								postMessage(-1, null);
								return;
							}
							// Only the exact string "true" triggers extraction of the file just
							// downloaded.
							if (element.getCompressed().equals("true"))
							{
								if (!downloadResource.deCompressResource())
								{
									Log.e(TAG, "Error while extracting the zip file");
									postMessage(-1, null);
									return;
								}
							}
						}
					}
					// Passes this state as the result listener, so ProvisionManager finishes the
					// flow by calling onDownloadSucess or onDownloadFail.
					mProvisionManager.processDownloadedData(directoryFound, policyNameFound, profileNameFound, false,
						mStatusHandler, false, this);
				}
					break;
				// Does nothing for UPDATE. In this code, sendActivationResponseDownloadEvent is
				// only ever called with ACTIVATION.
				case UPDATE:
					break;
				}
			}
		}

		public void onExit()
		{
			super.onExit();
			Log.d(TAG, "Profile download state exit");
		}

		/**
		 * Writes, in order, the principal's credentials, password and dynamic data to UserPref,
		 * then the DS registration flag, then the client ID. Only after that does it post 4 and
		 * the done event, because the done event moves the machine on and mActivationResponse is
		 * cleared right after.
		 */
		public void onDownloadSucess()
		{
			Log.d(TAG, "Profile download successful");

			ActivationResponse responseJ = mActivationResponse;
			Principal principal = responseJ.getPrincipal();
			ClientInfo clientInfo = responseJ.getClientInfo();

			mUserPref.setCredentials(principal.getPrefix(), principal.getUserName(), principal.getDomain(), true);
			mUserPref.setPassword(principal.getPassword());
			if(principal.getCredType()!=null)
			{
				Log.i(TAG, "principal.CredType :" + principal.getCredType());
			}
			mUserPref.setDynamicCredData(principal.getCredType(), principal.getActivationEmail(), principal.getSecret(), principal.getAuthToken());

			DSRegisterResponse dsRegisterResponse = responseJ.getDSRegisterResponse();
			DSRegistrar dsRegistrar = new DSRegistrar(mAppContext);

			if (dsRegisterResponse != null)
			{
				Log.i(TAG, "DSStatus : ", dsRegisterResponse.getStatus(), "DSErrorcode : ", dsRegisterResponse.getErrCode());
				// Counts as registered only when the status equals OK ignoring case, such as "ok"
				// or "Ok". A null status, or a null DS response, records false.
				dsRegistrar.setDSRegistered(dsRegisterResponse.getStatus() != null
					&& dsRegisterResponse.getStatus().compareToIgnoreCase("OK") == 0);
			}
			else
			{
				Log.e(TAG, "DSRegistrationResponse is null");
				dsRegistrar.setDSRegistered(false);
			}

			Log.i(TAG, "Client DialerId " + clientInfo.getDialerId());
			ApplicationPrefs.setClientID(mAppContext, clientInfo.getDialerId()); // clientID=dialerID

			// A stored activated state of 3 leads to calling resume(true) without changing the
			// state. Any other value is replaced with 2.
			boolean resumeApp = (mApplicationPref.getAppActivatedState() == 3);

			if (resumeApp)
			{
				SolleVel.resume(true);
			}
			else
			{
				mApplicationPref.setActivatedState(2);
			}
			Log.i(TAG, "setActivatedState=ACTIVATED_COMPLETE");
			postMessage(4, null);
			// Sets device status to 0 and starts a registration check before the done event is
			// posted.
			resetDeviceState();
			sendActivationDoneEvent(mActivationResponse);
			mActivationResponse = null;
		}

		/**
		 * Posts -1 and drops the response. No done event follows, so the machine stays in
		 * ResponseDownloadState.
		 */
		@Override
		public void onDownloadFail()
		{
			Log.d(TAG, "Profile download failed");
			postMessage(-1, null);
			mActivationResponse = null;
		}
	}

	/* Common base of all activation states */
	class BaseActivationState extends AbstractState
	{
		/**
		 * This is the <code>BaseActivationState</code> constructor, taking in the
		 * state name and the owner/parent <code>StateMachine</code>
		 *
		 * @param stateMachine - owner/parent <code>StateMachine</code>
		 */
		public BaseActivationState(String name, StateMachine stateMachine)
		{
			super(name, stateMachine);
		}
	}

	/**
	 * Called only from onDownloadSucess, after credentials and client ID are stored.
	 */
	private void resetDeviceState()
	{
		mApplicationPref.setDeviceStatus(0);
		AcaRegistrationManager.getInstance(mAppContext).doRegistrationCheck();
	}

	// Private method for posting events
	private void sendActivationResponseDownloadEvent(ResponseDownloadType responseDownloadType, ActivationResponse response)
	{
		// Posted from inside ActivationRequestProgressState.onEnter once the request has finished.
		ResponseDownloadEvent event = new ResponseDownloadEvent(responseDownloadType, response);
		mStateMachine.postEvent(event);
	}

	private void sendActivationDoneEvent(ActivationResponse response)
	{
		ActivationRequestDoneEvent event = new ActivationRequestDoneEvent(response);
		mStateMachine.postEvent(event);
	}

	/**
	 * The three overloads differ only in the kind of payload. Each posts to the state machine
	 * created by the most recent activate call.
	 */
	private void sendActivationRequestStartEvent(ActivationRequestType type, String url, String token)
	{
        ActivationRequestStartEvent event = new ActivationRequestStartEvent(type, url, token);
        mStateMachine.postEvent(event);
    }

	private void sendActivationRequestStartEvent(ActivationRequestType type, String url, SMCCredential credential)
	{
		ActivationRequestStartEvent event = new ActivationRequestStartEvent(type, url, credential);
		mStateMachine.postEvent(event);
	}

	private void sendActivationRequestStartEvent(ActivationRequestType type, String url, SMCVoucherData voucherData) {
		ActivationRequestStartEvent event = new ActivationRequestStartEvent(type, url, voucherData);
		mStateMachine.postEvent(event);
	}
	/** SUB METHODS **/

	private JSONObject getDeviceInfo(String guid, String manufacturer, String model)
	{
		// guid holds the secured device id, and manufacturer and model arrive already XML-escaped.
		JSONObject deviceInfo = new JSONObject();
		try
		{
			deviceInfo.put("guid", guid);
			deviceInfo.put("manufacturer", manufacturer);
			deviceInfo.put("model", model);
		}
		catch (JSONException e)
		{
			Log.e(TAG, "Error in getDeviceInfo:" + e.getMessage());
		}

		return deviceInfo;
	}

	private JSONObject getCredentialsInfo(SMCCredential credential, String authToken)
	{
		JSONObject credentialsInfo = new JSONObject();
		try
		{
			// For example, user u1 with domain d1 sends userName u1@d1, and without a domain it
			// sends just u1. prefix is added only when non-empty, while the null-credential branch
			// sends an empty name, password and prefix.
			if (credential != null) {
				if (!StringUtil.isNullOrEmpty(credential.getDomain()))
					credentialsInfo.put("userName", (credential.getUserName() + "@" + credential.getDomain()));
				else
					credentialsInfo.put("userName", credential.getUserName());

				credentialsInfo.put("password", credential.getPassword());

				if (!StringUtil.isNullOrEmpty(credential.getPrefix()))
					credentialsInfo.put("prefix", credential.getPrefix());
			} else {
				credentialsInfo.put("userName", "");
				credentialsInfo.put("password", "");
				credentialsInfo.put("prefix", "");
			}
			// The token key is left out entirely when authToken is null, because org.json omits
			// null values.
			credentialsInfo.put("token", authToken);
		}
		catch (JSONException e)
		{
			Log.e(TAG, "Error in getCredentialsInfo:" + e.getMessage());
		}

		return credentialsInfo;
	}

	private JSONObject getProductInfo(String locale, String platform, String name, String version, String cv)
	{
		JSONObject productInfo = new JSONObject();
		try
		{
			productInfo.put("locale", locale);
			productInfo.put("platform", platform);
			productInfo.put("name", name);
			productInfo.put("version", version);
			productInfo.put("cv", cv);
			// productClass has the same fixed value in every request.
			productInfo.put("productClass", "OPEN_MOBILE");
		}
		catch (JSONException e)
		{
			Log.e(TAG, "Error in getProductInfo:" + e.getMessage());
		}

		return productInfo;
	}

	private JSONObject getDSRequest(String type, String enckey, String uuid, String sig, String countryCode)
	{
		JSONObject dsRequest = new JSONObject();
		try
		{
			dsRequest.put("type", type);
			dsRequest.put("encKey", enckey);
			dsRequest.put("uuid", uuid);
			dsRequest.put("sig", sig);
			dsRequest.put("countryCode", countryCode);
		}
		catch (JSONException e) {
			Log.e(TAG, "Error in getDSRequest" + e.getMessage());
		}

		return dsRequest;
	}

	private JSONObject getSDKInfo(String key, String appId, String activationType)
	{
		JSONObject sdkInfo = new JSONObject();
		try
		{
			// activationType is token, email or openid, set by the three parameter builders.
			sdkInfo.put("key", key);
			sdkInfo.put("appId", appId);
			sdkInfo.put("activationType", activationType);
		}
		catch (JSONException e) {
			Log.e(TAG, "Error in getSDKInfo:" + e.getMessage());
		}

		return sdkInfo;
	}

	/**
	 * Replaces mStatusHandler and creates a new running state machine before posting the start
	 * event. A call made while another activation is still running therefore redirects the earlier
	 * activation's status messages to the new handler.
	 */
	void activateToken(String SDKActivationServerURL, String token, Handler statusHandler)
	{
		Log.i(TAG, "starting token activate");
		// create statemachine object
		mStatusHandler = statusHandler;
		mStateMachine = new ActivationStateMachine(mAppContext, TAG);
		sendActivationRequestStartEvent(ActivationRequestType.TOKEN, SDKActivationServerURL, token);
	}

	/**
	 * Same sequence as activateToken, but the payload carries the credential and the body is built
	 * with activationType email.
	 */
	void activateCredential(String SDKActivationServerURL, SMCCredential credential, Handler statusHandler)
	{
		Log.i(TAG, "starting credential activate");
		// create statemachine object
		mStatusHandler = statusHandler;
		mStateMachine = new ActivationStateMachine(mAppContext, TAG);
		sendActivationRequestStartEvent(ActivationRequestType.CREDENTIAL, SDKActivationServerURL, credential);
	}

	/**
	 * Same sequence as activateToken, but the OpenID id travels in the token slot and the request
	 * uses the long timeout.
	 */
	void activateOpenId(String SDKActivationServerURL, String openID, Handler statusHandler) {
        Log.i(TAG, "Starting OpenId activation");
        mStatusHandler = statusHandler;
        mStateMachine = new ActivationStateMachine(mAppContext, TAG);
        sendActivationRequestStartEvent(ActivationRequestType.OPENID, SDKActivationServerURL, openID);
    }

	/**
	 * The URL here is the voucher server. The token step that follows uses the activation URL from
	 * Config instead.
	 */
	void activateVoucher(String VoucherServerUrl, SMCVoucherData voucherData, Handler statusHandler) {
		Log.i(TAG, "Starting voucher activation");
		mStatusHandler = statusHandler;
		mStateMachine = new ActivationStateMachine(mAppContext, TAG);
		sendActivationRequestStartEvent(ActivationRequestType.VOUCHER, VoucherServerUrl, voucherData);
	}

	/**
	 * Gson target for the activation reply. Field names must match the JSON keys, such as
	 * dsRegisterResponse and clientInfo, and keys that are absent stay null.
	 */
	public static class ActivationResponse implements NonObfuscateable {
		private String status;
		private Profile profile;
		private Principal principal;
		private ClientInfo clientInfo;
		private DSRegisterResponse dsRegisterResponse;
		public Profile getProfile() {
			return profile;
		}
		public ClientInfo getClientInfo() {
			return clientInfo;
		}
		DSRegisterResponse getDSRegisterResponse() {
			return dsRegisterResponse;
		}
		public String getStatus() {
			return status;
		}
		Principal getPrincipal() {
			return principal;
		}
	}

	/**
	 * Gson target for the voucher server's reply, holding status, message and acaToken.
	 */
	private class VoucherActivationResponse implements NonObfuscateable {
		private String status;
		private String message;
		private String acaToken;

		public String getAcaToken() {
			return acaToken;
		}

		public String getMessage() {
			return message;
		}

		public String getStatus() {
			return status;
		}
	}

	public static class Profile implements NonObfuscateable
	{
		private String profileId;
		private String customerId;
		private String pin;
		private String profileVersion;
		/**
		 * Filled from the JSON key jobdata, in lower case, to match this field name.
		 */
		private JobData jobdata;

		public String getProfileId() {
			return profileId;
		}
		public String getCustomerId() {
			return customerId;
		}
		public String getPin() {
			return pin;
		}
		public String getProfileVersion() {
			return profileVersion;
		}
		JobData getJobData() {
			return jobdata;
		}
	}

	public static class JobData implements NonObfuscateable
	{
		private String date;
		private String initiatedBy;
		private String id;
		private String service;
		private String statusRequired;
		private List<Resource> resources;
		public String getDate() { return date; }
		public String getInitiatedBy() { return initiatedBy; }
		public String getID() {return id;}
		public String getService() { return service; }
		public String getStatusRequired() { return statusRequired;}
		public List<Resource> getResources() { return resources; }
	}

	/**
	 * Every field is a string, so compressed, encrypted and signed arrive as text such as "true"
	 * rather than as booleans.
	 */
	public static class Resource implements NonObfuscateable
	{
		private String direction;
		private String url;
		private String encrypted;
		private String compressed;
		private String signed;
		private String name;

		String getCompressed() { return compressed; }

		public String getDirection() { return direction; }
		public String getEncrypted() { return encrypted; }
		public String getName() { return name; }
		public String getSigned() { return signed; }
		public String getUrl() { return url; }
	}

	public static class Principal implements NonObfuscateable
	{
		private String domain;
		private String userName;
		private String password;
		private String credType;
		private String activationEmail;
		private String secret;
		private String authToken;
		private String prefix;
		public String getUserName() { return userName; }
		public String getPassword() { return password; }
		String getSecret() { return secret; }
		String getAuthToken() { return authToken; }
		public String getDomain() { return domain; }
		public String getPrefix() { return prefix; }
		String getCredType() { return credType; }
		public String getActivationEmail() { return activationEmail; }
	}

	public static class ClientInfo implements NonObfuscateable
	{
		private String dialerId;
		public String getDialerId() { return dialerId; }
	}

	public static class DSRegisterResponse implements NonObfuscateable
	{
		private String status;
		/**
		 * A primitive int, so it stays 0 when the key is absent from the reply.
		 */
		private int errCode;
		public String getErrMsg() {
			return errMsg;
		}

		private String errMsg;
		public String getStatus() {
			return status;
		}
		int getErrCode() {
			return errCode;
		}

	}

	/**
	 * The status must be non-null, because a switch on a null String throws, and the only caller
	 * checks that it is non-empty. For example, SDK_KEY_INVALID gives 202, and the four null or
	 * exception statuses and any unlisted string fall through to 211.
	 */
	private int getMappedStatusCode(String status) {
		switch (status) {
			case SDK_KEY_NULL:
				return 203;
			case SDK_KEY_INVALID:
				return 202;
			case USER_SUSPENDED:
				return 201;
			case VOUCHER_INVALID:
				return 205;
			case VOUCHER_SUSPENDED:
				return 207;
			case VOUCHER_EXPIRED:
				return 206;
			case VOUCHER_SETUP_UNAVAILABLE:
				return 204;
			case USER_EMAIL_IN_USE:
				return 208;
			case USER_REGISTRATION_FAILURE:
				return 209;
			case APP_ID_NULL:
			case KEYVALIDATE_RESPONSE_NULL:
			case VOUCHER_VALIDATE_API_RESPONSE_NULL:
			case SDK_VALIDATION_EXCEPTION:
			default:
				return 211;
		}
	}
}
