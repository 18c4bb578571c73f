/*
 * Turns profile-related app events into analytics hits on a ClientTracker: network updates,
 * profile replacement, activation results and received client IDs. handleEvent picks a private
 * sender by the event's runtime type and ignores any other event. Each sender maps the event's
 * state to a lowercase label and sends it with the fixed value 1. Activation also reads stored
 * profile and client IDs from Config, UserPref and ApplicationPrefs and the device ID from
 * DeviceInfo, then makes two separate tracker calls. A shared instance is kept through
 * getInstance, and the context and tracker from its first call are the ones it uses.
 */
package com.sollevel.analytics.util;

import android.content.Context;

import com.sollevel.analytics.ClientTracker;
import com.sollevel.analytics.ClientTrackerConstants;
import com.sollevel.constants.ActivationMode;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.data.Config;
import com.sollevel.data.UserPref;
import com.sollevel.events.OMActivationEvent;
import com.sollevel.events.OMClientIDReceivedEvent;
import com.sollevel.events.OMEvent;
import com.sollevel.events.OMReplaceProfileEvent;
import com.sollevel.events.OMUpdateNetworkEvent;
import com.sollevel.util.DeviceInfo;
import com.sollevel.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProfileChangeAnalyticHelper implements IAnalyticsHelper {

	private Context mContext;
	private ClientTracker mClientTracker;

	private static final String TAG = "OM.ProfileChangeAnalyticHelper";
	/**
	 * Created lazily by getInstance and returned by every later call.
	 */
	private static ProfileChangeAnalyticHelper mInstance = null;

	/**
	 * Lowercased PROFILE category name, used by the replace-profile and network-update events;
	 * activation sends under the ACTIVATION category instead.
	 */
	private static final String category = ClientTrackerConstants.Category.PROFILE.toString().toLowerCase();

	// Event value sent with every analytics request
	private static final long value = 1;

	/**
	 * Once an instance exists, the ctx and tracker passed here are not used.
	 */
	public static ProfileChangeAnalyticHelper getInstance(Context ctx,
			ClientTracker tracker) {
		if (mInstance == null)
			mInstance = new ProfileChangeAnalyticHelper(ctx, tracker);

		return mInstance;
	}

	public ProfileChangeAnalyticHelper(Context ctx, ClientTracker tracker) {
		mContext = ctx;
		mClientTracker = tracker;
	}

	/* (non-Javadoc)
	 * @see com.sollevel.analytics.util.IAnalyticsHelper#handleEvent(com.sollevel.events.OMEvent)
	 */
	@Override
	public void handleEvent(OMEvent event) {
		// Types are tested in this order; an event matching none of the four sends nothing.
		if (event instanceof OMUpdateNetworkEvent) {
			sendUpdateNetworkAnalytics((OMUpdateNetworkEvent) event);
		} else if (event instanceof OMReplaceProfileEvent) {
			sendReplaceProfileAnalytics((OMReplaceProfileEvent) event);
		} else if (event instanceof OMActivationEvent) {
			sendActivationAnalytics((OMActivationEvent) event);
		} else if (event instanceof OMClientIDReceivedEvent) {
			sendClientIDAnalytics((OMClientIDReceivedEvent) event);
		}
	}

	private void sendClientIDAnalytics(OMClientIDReceivedEvent evt) {
		if (evt != null) {
			String clientIDString = evt.getClientID();
			Log.d(TAG, "OMClientIDReceivedEvent Sending ClientID:",clientIDString);
			mClientTracker.sendCustomDimension(ClientTrackerConstants.Dimension.Client_ID.index(), clientIDString);
		}
	}

	/**
	 * Makes two tracker calls. The first is an "activation_result" event labelled "activated" or
	 * "failed" that carries the encoded params in the Activation_Params dimension. The second
	 * sends a batch of dimensions: Client_ID only on success, Install_ID every time, and
	 * Profile_ID when Config has one.
	 */
	private void sendActivationAnalytics(boolean isAutoActivation, ActivationMode mode,
			boolean activationSuccess) {
		// The Config profile ID is compared below with the one held in UserPref to tell a regular
		// activation from a finder one.
		String currentProfileID = Config.getInstance(mContext).getProfileID();
		String activatedProfileID = UserPref.getInstance(mContext).getProfileID();
		String clientID = ApplicationPrefs.getInstance(mContext).getClientID();
		String secureDeviceID = DeviceInfo.getSecuredDeviceId(mContext);
		String label = (activationSuccess ? "activated" : "failed");
		Log.d(TAG, "Category = ", ClientTrackerConstants.Category.ACTIVATION.toString(), " mode = ", mode.toString());

		// LinkedHashMap keeps insertion order, so the dimensions go out as Client_ID, Install_ID,
		// then Profile_ID.
		Map<Integer, String> activationCustomDimensionsMap = new LinkedHashMap<Integer, String>();
		if (activationSuccess) {
			activationCustomDimensionsMap.put(ClientTrackerConstants.Dimension.Client_ID.index(), clientID);
		}

		Map<String, String> activationParams = new LinkedHashMap<String, String>();
		// "act" is "1" on success and "0" on failure, matching the label.
		activationParams.put("act", (activationSuccess ? "1" : "0"));
		switch (mode) {
			case EMAIL:
				activationParams.put("src", "email");
				break;
			case PIN_PROFILEID:
				activationParams.put("src", "pin");
				break;
			case WEB_WIZARD:
				activationParams.put("src", "web");
				break;
			case DEFAULT_ACTIVATE:
				activationParams.put("src", "default");
				break;
			case URL_DRIVEN:
				activationParams.put("src", "url");
				break;
			// Example: when it is not a bundle, Config "P1" with UserPref "P1" gives "regular",
			// while UserPref "P2" or a null Config ID gives "finder".
			case NONE: // AutoActivation, Regular activation, BundleActivation
				String source = "";
				if (isAutoActivation)
					source = "bundle";
				else if (currentProfileID != null && currentProfileID.equals(activatedProfileID))
						source = "regular";
					else
						source = "finder";
				activationParams.put("src", source);
				break;
			// Any other mode still sends an "src" key, with an empty value.
			default:
				activationParams.put("src", "");
				break;
		}
		String encodeActivationParams = AnalyticUtil.getCustomParam(activationParams);
		Log.d(TAG, "sending activation analytics : label:", label, " CD:", encodeActivationParams);

		mClientTracker.sendCustomDimensionWithEvent(ClientTrackerConstants.Dimension.Activation_Params.index(), encodeActivationParams,
			ClientTrackerConstants.Category.ACTIVATION.toString().toLowerCase(), "activation_result",
			label, value);

		// This is added after the event has been sent, so Install_ID travels only in the second,
		// dimension-only call.
		activationCustomDimensionsMap.put(ClientTrackerConstants.Dimension.Install_ID.index(), secureDeviceID);
		if (currentProfileID != null)
			activationCustomDimensionsMap.put(ClientTrackerConstants.Dimension.Profile_ID.index(), currentProfileID);
		mClientTracker.sendCustomDimension(activationCustomDimensionsMap);
	}

	private void sendReplaceProfileAnalytics(OMReplaceProfileEvent event) {
		OMReplaceProfileEvent.ReplaceProfileState state = event
				.getReplaceProfileState();

		String eventLabelString = "";

		// Only COMPLETE and ABORTED get a label; for any other state the event is still sent, with
		// an empty label.
		switch (state) {
		case COMPLETE:
			eventLabelString = "success";
			break;
		case ABORTED:
			eventLabelString = "abort";
			break;
		}

		Log.d(TAG, "sending Analytics Replace profile attempted ", " Result = ",  eventLabelString);
		mClientTracker.sendEvent(category,
				"replace_profile",
				eventLabelString, value);

	}

	private void sendUpdateNetworkAnalytics(OMUpdateNetworkEvent event){
		OMUpdateNetworkEvent.UpdateState state = event.getUpdateState();
		String eventLabelString = "";

		// Each of the four listed states maps to its lowercase name; any other state sends an
		// empty label.
		switch(state){
			case AVAILABLE:
				eventLabelString = "available";
				break;
			case NOT_AVAILABLE:
				eventLabelString = "not_available";
				break;
			case SUCCESS:
				eventLabelString = "success";
				break;
			case FAILED:
				eventLabelString = "failed";
				break;
		}

		Log.d(TAG, "sending analytics ", " UpdateNetworks result = ",
				eventLabelString);
		mClientTracker.sendEvent(category,
				"network_update", eventLabelString,
				value);
	}

	/**
	 * Unpacks the event into the bundle flag, mode and result for the overload above.
	 */
	private void sendActivationAnalytics(OMActivationEvent event) {
		boolean activationResult = event.getResult();
		ActivationMode mode = event.getType();

		sendActivationAnalytics(event.isBundle(), mode,activationResult);

	}

}
