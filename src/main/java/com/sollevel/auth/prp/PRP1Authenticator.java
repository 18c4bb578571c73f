/*
 * Runs PRP login as a state machine that goes from idle to lookup, then to login, optionally to a
 * captcha display state, and back to idle when a done event arrives. login() hands the configs to
 * the lookup state. That state picks one config: first by airline code from a flight-info request,
 * then by a regex matched in a webview page, then by wildcard. It then posts a login event
 * carrying that config. The login and display states launch PRP1LoginActivity or wait on it,
 * reacting to the webview events it broadcasts through EventCenter. A done event becomes an
 * authenticator notification with its error code, and result details go to the accumulator.
 */
package com.sollevel.auth.prp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sollevel.R;
import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.accumulator.OMLeafAccumulator;
import com.sollevel.auth.AuthNotification;
import com.sollevel.auth.BaseLoginInfo;
import com.sollevel.auth.IAuthenticator;
import com.sollevel.auth.fhis2.FHIS2Info;
import com.sollevel.auth.fhis2.FHISConfig;
import com.sollevel.data.IpassNwRecord.PRPAuthConfig;
import com.sollevel.data.inflightv2.AuthService.Api;
import com.sollevel.errorcodes.ErrorCode;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMAuthenticatorEvent;
import com.sollevel.events.OMEvent;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.net.http.AsyncHttpCallback;
import com.sollevel.net.http.HttpFactory;
import com.sollevel.net.http.HttpResponse;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.statemachine.AbstractState;
import com.sollevel.statemachine.OMPayload;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.statemachine.StateMachineEvent;
import com.sollevel.util.TimeUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PRP1Authenticator extends StateMachine implements IAuthenticator {
	private static final String TAG = "PRP1Authenticator";
	/**
	 * Passed to setStateTimeout for the display state; when it runs out, onTimeout there ends the
	 * run with PRP1_LOGIN_TIMEOUT.
	 */
	private static final int CAPTCHA_DISPLAY_TIMEOUT = 300;
	private static final int READ_TIMEOUT = 60;
	private static final int CONNECT_TIMEOUT = 60;
	/**
	 * PRP1LoginActivity broadcasts this in a WebviewDisplayEvent once its scripts finish; the
	 * login state forwards any display event as the transition into the display state.
	 */
	static final int CAPTCHA_DISPLAYED = 1;
	static final int CAPTCHA_FINISHED = 2;

	private PRPLoginState loginState;
	private OMAccumulator accumulator;
	private IdleState idleState;
	private ExitState existState;
	private PRPLookupState lookupState;
	private PRPWebviewDisplayState displayState;
	/**
	 * Credentials from setUserCreds and the ssid from login are held here and copied into each
	 * login payload by onLoginEvent, because the lookup state builds the login event without them.
	 */
	private String un;
	private String pwd;
	private String ssid;

	public PRP1Authenticator(Context context) {
		super(context, TAG, TAG);
	}

	@Override
	public void initialize() {
		super.start();
	}

	@Override
	public void uninitialize() {
		Log.i(TAG, "Shutting down..");
		mContext.sendBroadcast(new Intent("com.smcore.auth.fhis.ABORT_FHIS2"));
		super.shutdown();
	}

	@Override
	public void login(BaseLoginInfo loginInfo) {
		// A null or wrongly typed login info is only logged: no event is posted and no
		// notification is sent.
		if (loginInfo == null || !(loginInfo instanceof PRPLoginData)) {
			Log.e(TAG, "Cannot perform login. Login info not of proper type");
			return;
		}
		PRPLoginData data = (PRPLoginData) loginInfo;
		ssid = data.ssid;
		PRPLookupEvent event = new PRPLookupEvent(data.prpAuthConfigs, data.flightInfoApi);
		// The accumulator from setAccumulator rides on this first event; if setAccumulator was
		// never called it is null here. Later events in the run attach their state's mAccumulator.
		event.setAccumulator(accumulator);
		super.postEvent(event);
	}

	@Override
	public void logoff(String logoffReason) {
		// Do nothing

	}

	@Override
	public void setAllowedInSecureLogin(boolean securedLoginAllowed) {
		// Do nothing

	}

	@Override
	public void setAuthRetryEnabled(boolean enabled) {
		// Do nothing

	}

	@Override
	public void setAuthTimeout(int timeoutSecs) {
		// Do nothing

	}

	@Override
	public void setTLSProtocols(String[] tlsProtocolsAllowed) {
		// Do nothing

	}

	@Override
	public void setUserCreds(String username, String password, boolean fromUpdate) {
		// Only stored; they take effect at the next login event, when onLoginEvent copies them
		// into the payload. fromUpdate is ignored.
		un = username;
		pwd = password;
	}

	@Override
	public void setAccumulator(OMAccumulator accumulator) {
		this.accumulator = accumulator;

	}

	@Override
	public void setConnectionFlowAccumulator(OMAccumulator accumulator) {
		// Do nothing

	}

	@Override
	public void setSessionId(String sessionId) {
		// Do nothing

	}

	@Override
	protected void createStates() {
		idleState = new IdleState(this);
		existState = new ExitState(this);
		lookupState = new PRPLookupState(this);
		loginState = new PRPLoginState(this);
		displayState = new PRPWebviewDisplayState(this);
	}

	@Override
	public AbstractState getFinalState() {
		return existState;
	}

	@Override
	public AbstractState getInitialState() {
		return idleState;

	}

	@Override
	protected void initializeTransitionTable() {
		// A lookup event is mapped only from idle. The display state is reachable only from login,
		// and a done event from lookup, login or display returns the machine to idle.
		addTransition(PRPLookupEvent.class, idleState, lookupState);
		addTransition(PRPLoginEvent.class, lookupState, loginState);
		addTransition(PRPWebviewDisplayEvent.class, loginState, displayState);
		addTransition(PRPLoginDoneEvent.class, displayState, idleState);
		addTransition(PRPLoginDoneEvent.class, loginState, idleState);
		addTransition(PRPLoginDoneEvent.class, lookupState, idleState);
		setStateTimeout(displayState, CAPTCHA_DISPLAY_TIMEOUT);
	}

	@Override
	protected boolean onEvent(StateMachineEvent eventObj) {
		// Login events get the stored credentials and ssid, done events become a notification, and
		// any other event is returned true without change.
		if (eventObj instanceof PRPLoginEvent) {
			return onLoginEvent((PRPLoginEvent) eventObj);
		} else if (eventObj instanceof PRPLoginDoneEvent) {
			return onLoginDoneEvent((PRPLoginDoneEvent) eventObj);
		}
		return true;
	}

	private boolean onLoginEvent(PRPLoginEvent evt) {
		PRPLoginPayload payload = (PRPLoginPayload) evt.getPayload();
		// launchPRPLoginActivity in the login state reads these payload fields to build the
		// intent, so they have to be filled here.
		payload.un = un;
		payload.ssid = ssid;
		payload.pwd = pwd;
		return true;
	}

	private boolean onLoginDoneEvent(PRPLoginDoneEvent evt) {
		PRPResultPayload payload = (PRPResultPayload) evt.getPayload();
		// Only the error code reaches the notification; the payload's isSuccess flag is not passed
		// on.
		notifyConnectionManager(new PRPAuthNotification(payload.errorCode));
		return true;
	}

	@Override
	public void notifyConnectionManager(AuthNotification notification) {
		OMAuthenticatorEvent evt = new OMAuthenticatorEvent(notification);
		EventCenter.getInstance().broadcast(evt);
	}

	@Override
	public String getOwnerName() {
		return TAG;
	}

	@Override
	public boolean abort() {
		return false;
	}

	/**
	 * Base for the login and display states. On enter it subscribes both webview receivers to
	 * EventCenter and on exit it unsubscribes them, so webview events reach only the state that
	 * subscribed them while it is current.
	 */
	private static abstract class PRPState extends AbstractState {

		private WebviewStatusReceiver webviewStatusReceiver;
		private WebviewDisplayReceiver webviewDisplayReceiver;

		void unregisterWebviewDisplayReceiver() {
			if (webviewDisplayReceiver != null) {
				EventCenter.getInstance().unsubscribe(webviewDisplayReceiver);
			}
			webviewDisplayReceiver = null;
		}

		void registerWebviewDisplayReceiver() {
			// Unsubscribing first keeps a repeated call from leaving an older receiver subscribed
			// alongside the new one.
			unregisterWebviewDisplayReceiver();
			webviewDisplayReceiver = new WebviewDisplayReceiver();
			EventCenter.getInstance().subscribe(WebviewDisplayEvent.class, webviewDisplayReceiver);
		}

		void unregisterWebviewStatusReceiver() {
			if (webviewStatusReceiver != null) {
				EventCenter.getInstance().unsubscribe(webviewStatusReceiver);
			}
			webviewStatusReceiver = null;
		}

		void registerWebviewStatusReceiver() {
			unregisterWebviewStatusReceiver();
			webviewStatusReceiver = new WebviewStatusReceiver();
			EventCenter.getInstance().subscribe(WebviewStatusEvent.class, webviewStatusReceiver);
		}

		PRPState(String stateName, StateMachine m) {
			super(stateName, m);
		}

		@Override
		public void onEnter() {
			super.onEnter();
			registerWebviewDisplayReceiver();
			registerWebviewStatusReceiver();
		}

		@Override
		public void onExit() {
			super.onExit();
			reset();
		}

		public void reset() {
			unregisterWebviewStatusReceiver();
			unregisterWebviewDisplayReceiver();
			webviewStatusReceiver = null;
			webviewDisplayReceiver = null;
		}

		/**
		 * Writes five leaves: the fail reason under both connectionStatusCode and
		 * sqmFhisErrorCode, the result string ("1" or "0" from the callers) under
		 * connectionStatus, and the end time both as text and as epoch milliseconds.
		 */
		void addAuthenticationResult(String result, int failReason) {
			Log.i(TAG, "SQM_CODE: ", failReason);
			mAccumulator.addLeafAccumulator(new OMLeafAccumulator("connectionStatusCode", String
					.valueOf(failReason)));
			mAccumulator.addLeafAccumulator(new OMLeafAccumulator("connectionStatus", result));
			// store end time
			mAccumulator.addLeafAccumulator(new OMLeafAccumulator("ConnectionEndTime", TimeUtil
					.getCurrentTime()));
			mAccumulator.addLeafAccumulator(new OMLeafAccumulator("ConnectionEndTimeMillis",
					Long.toString(System.currentTimeMillis())));
			mAccumulator.addLeafAccumulator(new OMLeafAccumulator("sqmFhisErrorCode", Integer
					.toString(failReason)));
		}

		/**
		 * The transition table maps this done event back to idle, and onLoginDoneEvent then
		 * broadcasts failReason as the notification's error code.
		 */
		void notifyLoginDone(boolean result, int failReason) {
			PRPLoginDoneEvent evt = new PRPLoginDoneEvent(result, failReason);
			evt.setAccumulator(mAccumulator);
			super.postEvent(evt);
		}

		abstract void onStatusEvent(WebviewStatusEvent statusEvent);

		abstract void onDisplayEvent(WebviewDisplayEvent displayEvent);

		private class WebviewStatusReceiver extends OMEventReceiver<WebviewStatusEvent> {

			@Override
			public void onEvent(WebviewStatusEvent arg0) {
				onStatusEvent(arg0);
			}

		}

		private class WebviewDisplayReceiver extends OMEventReceiver<WebviewDisplayEvent> {

			@Override
			public void onEvent(WebviewDisplayEvent arg0) {
				onDisplayEvent(arg0);
			}

		}
	}

	/**
	 * Chooses one PRP config in priority order: an airline_code config whose uid equals the code
	 * from the flight-info API, then a regex config matched in the webview page, then the first
	 * wildcard config. If none applies, the run fails with PRP1_LOGIN_FAILED.
	 */
	private static class PRPLookupState extends AbstractState {
		private static final String TAG = "PRPLookupState";
		private LookupResultReceiver lookupResultReceiver;

		PRPLookupState(StateMachine m) {
			super("PRPLookupState", m);
		}

		@Override
		public void onEnter() {
			super.onEnter();
			// Drops any receiver left from an earlier run before choosing a route.
			unregisterLookupResultReceiver();
			PRPLookupPayload payload = (PRPLookupPayload) getPayload();
			List<PRPAuthConfig> prpConfigs = payload.prpAuthConfigs;
			// The flight-info request is made only when an API with a URL is present and at least
			// one config has uid type airline_code; otherwise the regex check runs at once.
			if (payload.flightInfoApi != null && payload.flightInfoApi.url != null) {
				boolean shouldLookupAirlineCode = false;
				for (PRPAuthConfig config : prpConfigs) {
					if (config.getUidType().equals("airline_code")) {
						shouldLookupAirlineCode = true;
						break;
					}
				}
				if (shouldLookupAirlineCode) {
					// The request is asynchronous; the state waits, and the answer comes back
					// through onFlightInfoResponse.
					new OMHttpClientHelper().sendRequest(payload.flightInfoApi.url, payload.flightInfoApi.userAgent);
				} else {
					checkForRegex(prpConfigs);
				}
			} else {
				checkForRegex(prpConfigs);
			}
		}

		private void unregisterLookupResultReceiver() {
			if (lookupResultReceiver != null) {
				EventCenter.getInstance().unsubscribe(lookupResultReceiver);
			}
			lookupResultReceiver = null;
		}

		@Override
		public void onExit() {
			super.onExit();
			unregisterLookupResultReceiver();
		}

		/**
		 * A null code (failed request, empty body or missing JSON field) or one equal to no
		 * airline_code uid falls through to the regex check. For example, a code "AB" against uids
		 * "CD" and "AB" logs in with the second config, while "EF" goes to the regex check.
		 */
		private void onFlightInfoResponse(String airlineCode) {
			PRPLookupPayload payload = (PRPLookupPayload) getPayload();
			List<PRPAuthConfig> prpConfigs = payload.prpAuthConfigs;
			boolean airlineCodeMatch = false;
			for (PRPAuthConfig config : prpConfigs) {
				if (config.getUidType().equals("airline_code")) {
					if (airlineCode != null && config.getUid().equals(airlineCode)) {
						airlineCodeMatch = true;
						performLogin(config, false);
						break;
					}
				}
			}
			if (!airlineCodeMatch) {
				checkForRegex(prpConfigs);
			}
		}

		/**
		 * The config blob is parsed into an FHISConfig tagged with source PRP.
		 * webviewLookupComplete tells the login state whether PRP1LoginActivity is already open
		 * from the regex lookup.
		 */
		private void performLogin(PRPAuthConfig config, boolean webviewLookupComplete) {
			FHISConfig fhisConfig = FHISConfig.parseJson(-1, config.getBlob(), FHISConfig.Source.PRP);
			PRPLoginEvent loginEvent = new PRPLoginEvent(fhisConfig, webviewLookupComplete);
			loginEvent.setAccumulator(mAccumulator);
			super.postEvent(loginEvent);
		}

		/**
		 * Collects the uids of all regex configs in list order. If there is at least one, it opens
		 * PRP1LoginActivity in lookup mode on the am_i_on_url page and waits for a
		 * LookupResultEvent. Otherwise it goes straight to the wildcard check, with
		 * webviewLookupComplete false because no activity was opened.
		 */
		private void checkForRegex(List<PRPAuthConfig> configs) {
			ArrayList<String> regexes = new ArrayList<String>();
			for (PRPAuthConfig config : configs) {
				if (config.getUidType().equals("regex")) {
					regexes.add(config.getUid());
				}
			}
			if (regexes.size() > 0) {
				// Subscribing before startActivity puts the receiver in place before the activity
				// can broadcast its result.
				registerLookupResultReceiver();
				Bundle args = new Bundle();
				args.putString("action", "lookup");
				args.putString("initialUrl", mAppContext.getString(R.string.am_i_on_url));
				args.putStringArrayList("regexes", regexes);
				Intent i = new Intent(mAppContext, PRP1LoginActivity.class);
				i.putExtras(args);
				// NEW_TASK lets startActivity run from a non-activity context; CLEAR_TOP removes
				// any activities above an existing instance.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				mAppContext.startActivity(i);
			} else {
				checkForWildcard(configs, false);
			}
		}

		private void registerLookupResultReceiver() {
			unregisterLookupResultReceiver();
			lookupResultReceiver = new LookupResultReceiver();
			EventCenter.getInstance().subscribe(LookupResultEvent.class, lookupResultReceiver);
		}

		/**
		 * Only the first wildcard config is used. When none exists, the done event is posted
		 * straight from lookup, which the table maps to idle, and this path writes no result
		 * leaves to the accumulator.
		 */
		private void checkForWildcard(List<PRPAuthConfig> configs, boolean webviewLookupComplete) {
			boolean wildcard = false;
			for (PRPAuthConfig config : configs) {
				if (config.isWildcard()) {
					performLogin(config, webviewLookupComplete);
					wildcard = true;
					break;
				}
			}
			// If nothing matches, the login is reported as failed.
			if (wildcard == false) {
				Log.i(TAG, "No valid PRP configuration present. Failing");
				PRPLoginDoneEvent evt = new PRPLoginDoneEvent(false, ErrorCode.PRP1_LOGIN_FAILED);
				evt.setAccumulator(mAccumulator);
				super.postEvent(evt);
			}
		}

		/**
		 * Reaches the lookup state only through a weak reference and drops the result if that
		 * reference has been cleared when the response arrives.
		 */
		private class OMHttpClientHelper implements AsyncHttpCallback {

			private final WeakReference<PRPLookupState> mStateReference;

			private OMHttpClientHelper() {
				mStateReference = new WeakReference<PRPLookupState>(PRPLookupState.this);
			}

			private void sendRequest(String URL, String userAgent) {
				HttpFactory.getIpassHttpClientBuilder()
						.setConnectionTimeout(CONNECT_TIMEOUT).setReadTimeout(READ_TIMEOUT).setFollowRedirects(true)
						.createIpassHttpClient()
						.getAsync(URL, userAgent, null, this);
			}

			@Override
			public void onResponse(HttpResponse response) {
				String airlineCode = null;
				if (response.isSuccess()) {
					String jsonBody = response.getResponseBody();
					if (jsonBody != null) {
						try {
							JSONObject jsonObject = new JSONObject(jsonBody);
							// Expects a body shaped like
							// {"Response":{"flightInfo":{"airlineCode":...}}}; a missing key or a
							// non-JSON body throws JSONException, which leaves airlineCode null.
							airlineCode = jsonObject.getJSONObject("Response").getJSONObject("flightInfo")
									.getString("airlineCode");
						} catch (JSONException e) {
							Log.e(TAG, e.getMessage());
						}
					}
				}
				if (mStateReference.get() != null) {
					mStateReference.get().onFlightInfoResponse(airlineCode);
				}
			}
		}

		/**
		 * matchingRegex is the regex string the activity found in the page, or null. It is
		 * compared by string equality with regex-type uids, and the first equal config is cloned
		 * for login. A null or unmatched regex falls back to the wildcard check with
		 * webviewLookupComplete true, because the activity is already open.
		 */
		private class LookupResultReceiver extends OMEventReceiver<LookupResultEvent> {

			@Override
			public void onEvent(LookupResultEvent arg0) {
				List<PRPAuthConfig> configs = ((PRPLookupPayload) getPayload()).prpAuthConfigs;
				PRPAuthConfig config = null;
				if (arg0.matchingRegex != null) {
					for (PRPAuthConfig c : configs) {
						if (c.getUidType().equals("regex")
								&& c.getUid().equals(arg0.matchingRegex)) {
							config = c.clone();
							break;
						}
					}
				}
				if (config != null) {
					performLogin(config, true);
				} else {
					checkForWildcard(configs, true);
				}
			}
		}
	}

	/**
	 * Entered after the login state forwards a display event. It waits for a status event from the
	 * activity, and either that event or the CAPTCHA_DISPLAY_TIMEOUT expiry posts the done event.
	 */
	private static class PRPWebviewDisplayState extends PRPState {
		private static final String TAG = "PRPWebviewDisplayState";

		PRPWebviewDisplayState(StateMachine m) {
			super("PRPWebviewDisplayState", m);
		}

		@Override
		public void onEnter() {
			super.onEnter();
		}

		@Override
		public void onTimeout() {
			super.onTimeout();
			int failCode = ErrorCode.PRP1_LOGIN_TIMEOUT;
			// Records result "0" with the timeout code before reporting, so an unfinished captcha
			// ends the run as a failure with its own code.
			addAuthenticationResult("0", failCode);
			PRPLoginDoneEvent evt = new PRPLoginDoneEvent(false, failCode);
			evt.setAccumulator(mAccumulator);
			super.postEvent(evt);
		}

		@Override
		void onStatusEvent(WebviewStatusEvent statusEvent) {
			Log.i(TAG, String.format("Received result : %s with %d status code", statusEvent.success,
					statusEvent.status));
			addAuthenticationResult(statusEvent.success ? "1" : "0", statusEvent.status);
			notifyLoginDone(statusEvent.success, statusEvent.status);
		}

		/**
		 * Further display events are only logged and cause no transition.
		 */
		@Override
		void onDisplayEvent(WebviewDisplayEvent displayEvent) {
			Log.i(TAG, "received display event");
		}
	}

	private static class PRPLoginState extends PRPState {
		private static final String TAG = "PRPLoginState";
		private FHISConfig config;

		PRPLoginState(StateMachine m) {
			super("PRPLoginState", m);
		}

		@Override
		public void onEnter() {
			// reset clears receivers and config left from an earlier visit; super.onEnter then
			// subscribes fresh receivers before the activity is launched, so its first broadcast
			// is not missed.
			reset();
			super.onEnter();
			launchPRPLoginActivity();
		}

		private void launchPRPLoginActivity() {
			PRPLoginPayload payload = (PRPLoginPayload) getPayload();
			config = payload.config;
			Bundle args = new Bundle();
			args.putParcelable("config", config);
			args.putString("ssid", payload.ssid);
			// un and pwd are whatever setUserCreds last stored and may be null if it was never
			// called.
			args.putString("un", payload.un);
			args.putString("pwd", payload.pwd);
			args.putString("action", "login");
			args.putString("initialUrl", mAppContext.getString(R.string.am_i_on_url));
			Intent i = new Intent(mAppContext, PRP1LoginActivity.class);
			i.putExtras(args);
			// After a regex lookup the activity is already running, so REORDER_TO_FRONT brings
			// that instance forward; otherwise the flags match the lookup launch.
			if (payload.isWebviewLookupComplete) {
				i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			} else {
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			mAppContext.startActivity(i);
		}

		@Override
		public void reset() {
			super.reset();
			config = null;
		}

		@Override
		void onDisplayEvent(WebviewDisplayEvent displayEvent) {
			Log.i(TAG, "Received display event : ", displayEvent.displayState);
			PRPWebviewDisplayEvent evt = new PRPWebviewDisplayEvent(displayEvent.displayState);
			evt.setAccumulator(mAccumulator);
			super.postEvent(evt);
		}

		@Override
		void onStatusEvent(WebviewStatusEvent statusEvent) {
			Log.i(TAG, String.format("Received result : %s with %d status code", statusEvent.success,
					statusEvent.status));
			addAuthenticationResult(statusEvent.success ? "1" : "0", statusEvent.status);
			notifyLoginDone(statusEvent.success, statusEvent.status);
		}
	}

	private static class IdleState extends AbstractState {

		public IdleState(StateMachine m) {
			super("IdleState", m);
		}
	}

	private static class ExitState extends AbstractState {

		public ExitState(StateMachine m) {
			super("ExitState", m);
		}
	}

	private static class PRPLookupPayload extends OMPayload {
		private final List<PRPAuthConfig> prpAuthConfigs;
		private final Api flightInfoApi;

		private PRPLookupPayload(List<PRPAuthConfig> prpAuthConfigs, Api flightInfoApi) {
			this.prpAuthConfigs = prpAuthConfigs;
			this.flightInfoApi = flightInfoApi;
		}
	}

	private static class PRPLoginPayload extends OMPayload {
		private final FHISConfig config;
		private final boolean isWebviewLookupComplete;
		/**
		 * Not final because onLoginEvent fills them in after the lookup state has created the
		 * payload.
		 */
		private String un;
		private String ssid;
		private String pwd;

		private PRPLoginPayload(FHISConfig config, boolean isWebviewLookupComplete) {
			this.config = config;
			this.isWebviewLookupComplete = isWebviewLookupComplete;
		}
	}

	private static class PRPResultPayload extends OMPayload {
		private final boolean isSuccess;
		private final int errorCode;

		private PRPResultPayload(boolean isSuccess, int errorCode) {
			this.errorCode = errorCode;
			this.isSuccess = isSuccess;
		}
	}

	private static class PRPWebviewDisplayPayload extends OMPayload {
		private final int displayState;

		private PRPWebviewDisplayPayload(int displayState) {
			this.displayState = displayState;
		}
	}

	private static class PRPLookupEvent extends StateMachineEvent {
		PRPLookupEvent(List<PRPAuthConfig> prpConfigs, Api flightInfoApi) {
			super("PRPLookupEvent");
			mPayload = new PRPLookupPayload(prpConfigs, flightInfoApi);
		}
	}

	private static class PRPWebviewDisplayEvent extends StateMachineEvent {
		PRPWebviewDisplayEvent(int displayState) {
			super("PRPWebviewDisplayEvent");
			mPayload = new PRPWebviewDisplayPayload(displayState);
		}
	}

	private static class PRPLoginEvent extends StateMachineEvent {
		private PRPLoginEvent(FHISConfig config, boolean isWebviewLookupComplete) {
			super("PRPLoginEvent");
			mPayload = new PRPLoginPayload(config, isWebviewLookupComplete);
		}
	}

	private static class PRPLoginDoneEvent extends StateMachineEvent {
		PRPLoginDoneEvent(boolean isSuccess, int errorCode) {
			super("PRPLoginDoneEvent");
			mPayload = new PRPResultPayload(isSuccess, errorCode);
		}
	}

	/**
	 * Package-visible so PRP1LoginActivity can construct and broadcast it through EventCenter,
	 * where the lookup state's receiver picks it up.
	 */
	static class LookupResultEvent extends OMEvent {
		private final String matchingRegex;

		LookupResultEvent(String regex) {
			this.matchingRegex = regex;
		}
	}

	static class WebviewDisplayEvent extends OMEvent {
		private final int displayState;

		WebviewDisplayEvent(int displayState) {
			this.displayState = displayState;
		}
	}

	/**
	 * success and status are written to the accumulator, and status becomes the error code of the
	 * final notification.
	 */
	static class WebviewStatusEvent extends OMEvent {
		private final boolean success;
		private final int status;
		private final FHIS2Info result;

		WebviewStatusEvent(boolean success, int status, FHIS2Info result) {
			this.success = success;
			this.status = status;
			this.result = result;
		}
	}
}
