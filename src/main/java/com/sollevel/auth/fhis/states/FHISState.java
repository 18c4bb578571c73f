/*
 * Base for the FHIS authenticator's states. Each state keeps its parent state machine, cast to
 * FHISAuthenticator, and reads the shared AmIOn list, lookup URL, main accumulator and FHIS
 * accumulator from it through the final getters. Subclasses record outcomes as leaf entries.
 * addAuthenticationResult writes the code, status and end times to the state's own accumulator,
 * then repeats the code, status and end time in the authenticator's main accumulator.
 */
package com.sollevel.auth.fhis.states;

import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.accumulator.OMLeafAccumulator;
import com.sollevel.auth.fhis.FHISAuthenticator;
import com.sollevel.statemachine.AbstractState;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.util.AmIOnEntry;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;
import com.sollevel.util.TimeUtil;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class FHISState extends AbstractState
{
	FHISAuthenticator mAuthenticator;

	public FHISState(String s, StateMachine parent)
	{
		super(s, parent);
		// The parent must be a FHISAuthenticator; any other StateMachine makes this cast throw
		// ClassCastException during construction.
		mAuthenticator = (FHISAuthenticator) parent;
	}

	/*
		adds an error trace with the given code and detail to this state's accumulator
	*/
	protected void addErrorTrace(String code, String detail)
	{
		// Each call adds a separate ErrorTrace node, so repeated failures are kept side by side
		// rather than replacing one another.
		OMAccumulator errTrace = new OMAccumulator("ErrorTrace");
		errTrace.addLeafAccumulator(new OMLeafAccumulator("Code", code));
		errTrace.addLeafAccumulator(new OMLeafAccumulator("Detail", detail));

		mAccumulator.addAccumulator(errTrace);
	}

	/**
	 * Writes into the accumulator returned by the authenticator rather than this state's own, so
	 * the result is kept beyond this state.
	 */
	protected void addAuthenticationResultInMainAccumulator(int sqmCode, String connectionStatus)
	{
		OMAccumulator mainAccumulator = getMainAccumulator(); 

		mainAccumulator.addLeafAccumulator(new OMLeafAccumulator("connectionStatusCode", String.valueOf(sqmCode)));
		Log.i(TAG, "SQM_CODE: ", sqmCode);
		mainAccumulator.addLeafAccumulator(new OMLeafAccumulator("connectionStatus", connectionStatus));
		mainAccumulator.addLeafAccumulator(new OMLeafAccumulator("ConnectionEndTime", TimeUtil.getCurrentTime()));
		mAccumulator.addLeafAccumulator(new OMLeafAccumulator("ConnectionEndTimeMillis", Long.toString(System.currentTimeMillis())));
	}

	protected void addAuthenticationResult(int sqmCode, String connectionStatus)
	{
		mAccumulator.addLeafAccumulator(new OMLeafAccumulator("connectionStatusCode", String.valueOf(sqmCode)));
		Log.i(TAG, "SQM_CODE: ", sqmCode);
		mAccumulator.addLeafAccumulator(new OMLeafAccumulator("connectionStatus", connectionStatus));
		mAccumulator.addLeafAccumulator(new OMLeafAccumulator("ConnectionEndTime", TimeUtil.getCurrentTime()));
		mAccumulator.addLeafAccumulator(new OMLeafAccumulator("ConnectionEndTimeMillis", Long.toString(System.currentTimeMillis())));
		// The same code is stored a second time under the sqmFhisErrorCode key.
		mAccumulator.addLeafAccumulator(new OMLeafAccumulator("sqmFhisErrorCode", Integer.toString(sqmCode)));
		
		addAuthenticationResultInMainAccumulator(sqmCode, connectionStatus);
	}


	/**
	 * 
	 * @param str String to search in
	 * @param regex String used as pattern to match
	 * @return true if regex matches any part of string, false if either is null or empty
	 */
	protected boolean foundRegexMatch(String str, String regex)
	{
		// Checking both inputs first means an empty pattern never reaches Pattern.compile; a
		// malformed non-empty regex still throws PatternSyntaxException from it.
		if (StringUtil.isNullOrEmpty(regex) || StringUtil.isNullOrEmpty(str)) {
			return false;
		}
		Matcher matcher = Pattern.compile(regex).matcher(str);

		return matcher.find();
	}

	public final ArrayList<AmIOnEntry> getAmIOnList()
	{
	    return mAuthenticator.getAmIOnList();
	}

	public final String getLookUpUrl()
	{
	    return mAuthenticator.getLookUpUrl();
	}

	public final OMAccumulator getMainAccumulator()
	{
		return mAuthenticator.getMainAccumulator();
	}

	public final OMAccumulator getFhisAccumulator()
	{
		return mAuthenticator.getFhisAccumulator();
	}
}
