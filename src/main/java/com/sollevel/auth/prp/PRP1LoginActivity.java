/*
 * Specializes FHIS2ActionActivity for PRP, turning webview outcomes into EventCenter broadcasts
 * that PRP1Authenticator's states subscribe to. In lookup mode the first page is tested against
 * the regex list and answered with a LookupResultEvent; other pages go to the base processing.
 * Finished scripts bring the task forward and signal a displayed captcha, and failures and
 * connections are mapped to PRP1 error codes before completion is reported.
 */
package com.sollevel.auth.prp;

import com.sollevel.auth.fhis2.FHIS2ActionActivity;
import com.sollevel.auth.fhis2.FHIS2Info;
import com.sollevel.errorcodes.ErrorCode;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PRP1LoginActivity extends FHIS2ActionActivity {

	@Override
	protected String getTag() {
		return "SMC.PRP1LoginActivity";
	}

	@Override
	protected synchronized void onJSScriptsFinished() {
		Log.i(getTag(), "Action completion received from JS!");
		// The task is brought to the front before the display event is broadcast, which starts the
		// authenticator's captcha timeout.
		moveTaskToFront();
		PRP1Authenticator.WebviewDisplayEvent evt = new PRP1Authenticator.WebviewDisplayEvent(
				PRP1Authenticator.CAPTCHA_DISPLAYED);
		EventCenter.getInstance().broadcast(evt);
	}

	@Override
	protected synchronized void performFailedActions(int failureType) {
		// Known failure codes are passed through; anything else is reported as a generic failure
		Log.i(getTag(), "Received PRP failure");

		int reason;

		switch (failureType) {
			case ErrorCode.PRP1_UNTRUSTED_SSL:
				reason = ErrorCode.PRP1_UNTRUSTED_SSL;
				break;
			case ErrorCode.PRP1_EXPIRED_SSL:
				reason = ErrorCode.PRP1_EXPIRED_SSL;
				break;
			case ErrorCode.PRP1_INVALID_SSL:
				reason = ErrorCode.PRP1_INVALID_SSL;
				break;
			default:
				// Any unknown failure type is folded into PRP1_LOGIN_FAILED.
				reason = ErrorCode.PRP1_LOGIN_FAILED;
		}
		notifyActionsComplete(false, reason, getInfo());
	}

	@Override
	protected synchronized void performConnectedActions() {
		int reason;
		if (mCurrentPage == null) {
			// Connected before any page was processed; reported with its own status code
			Log.i(getTag(), "Connected before executing actions!");
			reason = ErrorCode.PRP1_INHERITED_CONNECTION;
		} else {
			Log.i(getTag(), String.format("Connection success with %s config", mConfig.source.toString().toLowerCase()));
			reason = ErrorCode.PRP1_SSID_LOGIN_SUCCESS;
		}
		notifyActionsComplete(true, reason, getInfo());

	}

	@Override
	protected synchronized void processPage(String page) {
		int pageNum = getCurrentPageNumber(page);
		// Only page 1 of a lookup run is handled here; later pages and all pages of a login run
		// use the base processing.
		if (pageNum == 1 && mAction.equals("lookup")) {
			processLookup(page);
		} else {
			super.processPage(page);
		}
	}

	/**
	 * Tries regexes in list order with find(), so a match anywhere in the page counts, and logs
	 * and skips invalid patterns. A result is always broadcast; with an empty list or no match it
	 * is null, which sends the authenticator to its wildcard check.
	 */
	private void processLookup(String page) {
		String matchingRegex = null;
		if (mRegexList != null && mRegexList.size() > 0) {
			for (String regex : mRegexList) {
				try {
					Pattern r = Pattern.compile(regex);
					Matcher m = r.matcher(page);
					if (m.find()) {
						matchingRegex = regex;
						break;
					}
				} catch (Exception e) {
					Log.e(getTag(), e.getMessage());
				}
			}
		}
		EventCenter.getInstance().broadcast(new PRP1Authenticator.LookupResultEvent(matchingRegex));
	}

	@Override
	protected synchronized void broadcastStatusEvent(boolean success, int status, FHIS2Info result) {
		// Exceptions while building or broadcasting the event are only logged and do not propagate
		// to the caller.
		try {
			PRP1Authenticator.WebviewStatusEvent statusEvent = new PRP1Authenticator.WebviewStatusEvent(
					success,
					status, result);
			EventCenter.getInstance().broadcast(statusEvent);
		} catch (Exception e) {
			Log.e(getTag(), e.getMessage());
		}
	}
}
