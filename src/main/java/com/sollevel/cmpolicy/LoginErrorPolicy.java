package com.sollevel.cmpolicy;

import android.content.Context;

import com.sollevel.data.Config;
import com.sollevel.data.LoginError;
import com.sollevel.data.LoginErrorPolicyXml;
import com.sollevel.data.OMFilename;
import com.sollevel.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Holds login error rules read from the global CM policy file: errors that apply to every network,
 * plus per-network lists keyed by network name.
 */
public class LoginErrorPolicy
{
	private String TAG = LoginErrorPolicy.class.getName();

	private static final OMFilename GLOBAL_CMPOLICY_XML_FILENAME = new OMFilename("GlobalCMPolicy", "XML");

	private HashMap<String, List<LoginError>> networkLoginPolicy = new HashMap<String, List<LoginError>>();
	private List<LoginError> commonErrors = new ArrayList<LoginError>();

	/**
	 * The parser reports through this receiver, so both collections fill up as a side effect of
	 * readXML.
	 */
	private LoginErrorPolicyXml loginErrorPolicyXml = new LoginErrorPolicyXml(new LoginErrorPolicyXml.ILoginErrorPolicyReceiver()
	{

		@Override
		public void onNetworkFound(String networkName, List<LoginError> loginErrorList)
		{
			// A later entry with the same network name replaces the earlier list.
			networkLoginPolicy.put(networkName, loginErrorList);
		}

		@Override
		public void onErrorsFound(List<LoginError> loginErrorList)
		{
			commonErrors.addAll(loginErrorList);
		}

	});

	/**
	* Initialize login error policies
	*
	* @param context Application context
	*/
	public void initialize(Context context)
	{
		// Both collections are cleared first because the parser callbacks only add, so calling
		// initialize again would otherwise stack rules.
		networkLoginPolicy.clear();
		commonErrors.clear();

		load(context);
	}

	/**
	 * Load login error policies
	 * @param context Application context
	 */
	private void load(Context context)
	{
		final Config.EnumFileLocation[] fileLocation = {Config.EnumFileLocation.AppProfile};
		Config config = Config.getInstance(context);

		File profileFile = config.findConfigFile(fileLocation, GLOBAL_CMPOLICY_XML_FILENAME);
		// With no policy file the collections stay empty and isAmIonRequired returns false for
		// every error.
		if (profileFile != null && profileFile.exists())
		{
			FileInputStream fileStream = null;

			try
			{
				fileStream = new FileInputStream(profileFile);
				loginErrorPolicyXml.readXML(fileStream);
			}
			catch (Exception e)
			{
				// Parse failures are only logged; any rules delivered before the failure stay in
				// effect.
				Log.e(TAG, "Exception:", e.getMessage());
			}
			finally
			{
				close(fileStream);
			}
		}
	}

	private void close(FileInputStream fileStream)
	{
		if (fileStream != null)
		{
			try
			{
				fileStream.close();
			}
			catch (IOException e)
			{
				Log.e(TAG, "IOException:", e.getMessage());
			}
		}
	}

	/**
	 *
	 * Determine whether AMI-ON will be performed after initial login attempt failed.
	 *
	 * @param networkName SSID
	 * @param errorCode login failure error
	 * @return whether AMI-ON will be performed
	 */
	public boolean isAmIonRequired(String networkName, int errorCode)
	{
		// Common errors are checked before the network's own list, and a match there is final.
		// Only entries of type 1 are consulted.
		boolean networkRetryFound = isRetryFound(1, commonErrors, errorCode);

		if (!networkRetryFound)
		{
			List<LoginError> loginErrorList = networkLoginPolicy.get(networkName);
			if (loginErrorList != null)
			{
				networkRetryFound = isRetryFound(1, loginErrorList, errorCode);
			}
		}
		Log.i(TAG, String.format("AMION retry for %s %d  result: %s", networkName, errorCode, networkRetryFound));

		return networkRetryFound;
	}

	/**
	 * Determine whether re-try required for a particular login failure reason
	 *
	 * @param loginErrorType Login failure error type
	 * @param loginErrorList List of login errors
	 * @param errorCode Login failure error code
	 * @return true if retry found. Otherwise, false.
	 */
	private boolean isRetryFound(int loginErrorType, List<LoginError> loginErrorList, int errorCode)
	{
		boolean retryFound = false;

		Iterator<LoginError> iterator = loginErrorList.iterator();
		while(iterator.hasNext())
		{
			LoginError loginError = iterator.next();
			// Only the first entry of the wanted type with a non-null error list decides the
			// result; later entries of that type are never looked at, even when the first does not
			// contain the code.
			if (loginError.type == loginErrorType)
			{
				List<Integer> errors = loginError.errors;
				if (errors != null)
				{
					retryFound = errors.contains(errorCode);
					break;
				}
			}			
		}
		
		return retryFound;
	}

}
