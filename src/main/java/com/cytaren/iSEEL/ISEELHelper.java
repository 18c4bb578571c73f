package com.cytaren.iSEEL;

import android.content.Context;

import com.sollevel.util.Log;

import java.util.ArrayList;

/**
 *         This class provides helper functions to use iSEEL library for
 *         SPAP/Echo algorithm encryption and decryption
 * 
 */

public class ISEELHelper
{
	private static final String SLASH = "/";
	private static final String S_ALGORITHM = "S";
	private static final int SPAPENCRYPT_MAXCOUNT = 50;
	private static final int PASSWORD_LEN = 15;
	private static final String TAG = "OM.ISEELHelper";

	/**
	 * SPAP-Encrypts user data
	 * 
	 * Generate SPAPEncrypted password and ECCString. SPAP encryption is called
	 * repeatedly till the conditions are satisfied 1.ECCString should not
	 * contain the specified characters. 2. The encrypted password should not
	 * start or end with a space
	 * 
	 * @param input
	 *            is the array of strings where index 1 holds the password,
	 *            3 the dialer counter, 4 the public key, 5 the key version
	 *            and 6 the algorithm name
	 * @param output
	 *            is the array of StringBuilders consisting {ECCString,
	 *            EncryptedPassword}
	 * @return true if both spap encrypted password and corresponding ECCString
	 *         are valid, false otherwise
	 */

	public static boolean SPAPEncrypt(ArrayList<String> input, ArrayList<StringBuilder> output)
	{
		boolean success = false;
		try
		{
			success = SPAPEncrypt(input, output, true);
		}
		catch (Exception e)
		{
			Log.e(TAG, e);
		}
		return success;
	}

	/**
	 * Tries up to SPAPENCRYPT_MAXCOUNT (50) encryptions and stops at the first whose ECC string
	 * has no "/" and whose encrypted part has no leading or trailing space. Each try first resets
	 * output.get(0) and output.get(1) to their lengths on entry, then appends to them.
	 */
	public static boolean SPAPEncrypt(ArrayList<String> input, ArrayList<StringBuilder> output,
			boolean debugFlag)
	{
		boolean success = false;
		String retECCUserName = new String();
		String retEncryptedPassword = new String();
		int counter = 0;
		int eccStartLength = output.get(0).length();
		int passwordStartLength = output.get(1).length();
		// counter stays in scope after the loop so the final log reports how many tries were made.
		// It reads 50 when every try was rejected.
		for (; counter < SPAPENCRYPT_MAXCOUNT; counter++)
		{
			output.get(0).setLength(eccStartLength);
			output.get(1).setLength(passwordStartLength);
			// A false from SPAPTryEncrypt means the native call gave no ECC string or building the
			// output threw an exception. Retrying would
			// not help, so the loop ends with success false.
			if (false == SPAPTryEncrypt(input, output, debugFlag))
			{
				Log.e(TAG, "Core spap encryption failed");
				success = false;
				break;
			}
			retECCUserName = output.get(0).toString();
			retEncryptedPassword = output.get(1).toString();

			// Check for condition where ECCString has / in it.
			if (retECCUserName.contains(SLASH))
			{
				Log.i(TAG, String.format(
						"Generating one more ECCString as ECCUserName contains /. "
								+ "ECCUserName=%s, SPAPCounter=%d", retECCUserName, counter));
				continue;
			}
			// Check for condition where the Encrypted password starts or ends
			// with space which will make
			// the while string starts or ends with space because
			// retECCUserName + spapcounter + kd value have no spaces
			if (!retEncryptedPassword.equals(retEncryptedPassword.trim()))
			{
				Log.i(TAG, String.format("Generating one more ECCString as Encrypted password has "
						+ "space at %s, SPAPCounter=%d", retEncryptedPassword.startsWith(" ") ? "start"
						: retEncryptedPassword.endsWith(" ") ? "End" : "", counter));
				continue;
			}
			success = true;
			break;
		}
		Log.i(TAG, new Object[] { String.format("SPAPEncrypt returncode=%s, SPAPCounter=%d",
				Boolean.toString(success), counter) });
		return success;
	}

	/**
	 * Builds output[0] as key version + algorithm name + the ECC tail past the minimum length (+
	 * input[2] + input[3] for algorithm "S"), and output[1] as the first nMinECCStringLength
	 * characters. An exception is logged and returns false.
	 */
	private static boolean SPAPTryEncrypt(ArrayList<String> input, ArrayList<StringBuilder> output,
			boolean debugFlag)
	{
		try
		{
			String sPublicKey = input.get(4);
			String sKeyVersion = input.get(5);
			String sAlgorithmName = input.get(6);
			// The key may arrive with XML-escaped ampersands, so they are turned back into "&"
			// before the native call.
			sPublicKey = sPublicKey.replace("&amp;", "&");

			int nMinECCStringLength = PASSWORD_LEN;
			int rawPasswordLength = input.get(1).length();
			Log.v(TAG, String.format("Raw Password Length = %s", rawPasswordLength));

			// The split point is at least 15 characters and grows to the raw password length. For
			// example, a 20-character password makes output[1] 20 characters long.
			nMinECCStringLength = Math.max(nMinECCStringLength, rawPasswordLength);
			Log.i(
					TAG,
					new Object[] { String
							.format(
									"iSEEL: Algorithm=%s,PublicKey=%s,KeyVersion=%s,DialerCounter=%s",
									sAlgorithmName, sPublicKey, sKeyVersion, input.get(3)) });

			SpapJniHelper jnicall = SpapJniHelper.getInstance();
			IpSpapReturnInfo spapreturnInfo = new IpSpapReturnInfo();
			spapreturnInfo = jnicall.spapEncrypt(sAlgorithmName, sPublicKey, input.get(1), input
					.get(2), input.get(3), null, null);
			String sEccString = spapreturnInfo.getEccString();

			if (sEccString == null)
			{
				Log.i(TAG, String.format("Core spap encryption failed with code = %d",
						spapreturnInfo.getRetCode()));
				return false;
			}

			StringBuilder sbECCString = output.get(0);
			sbECCString.append(sKeyVersion);
			sbECCString.append(sAlgorithmName);
			// When the ECC string is no longer than the split point there is no tail, so output[0]
			// holds only version and algorithm.
			if (sEccString.length() > nMinECCStringLength)
			{
				sbECCString.append(sEccString.substring(nMinECCStringLength));
			}
			if (!isNullOrEmpty(input.get(2)) && true == sAlgorithmName.equals(S_ALGORITHM))
			{
				sbECCString.append(input.get(2)).append(input.get(3));
			}
			// substring throws if sEccString is shorter than nMinECCStringLength. That exception
			// lands in the catch below.
			output.get(1).append(sEccString.substring(0, nMinECCStringLength));
		}
		catch (Exception e)
		{
			Log.e(TAG, String.format("Exception in SPAPEncrpyt : %s", e.getMessage()));
			return false;
		}
		return true;
	}

	/**
	 * Checks if Input String is NULL or Empty.
	 * 
	 * @param stringtocheck the string to check
	 * @return true if the string is null or empty
	 */

	public static boolean isNullOrEmpty(String stringtocheck)
	{
		// Treats null and "" alike, so callers need no separate null check.
		if (stringtocheck == null || stringtocheck.length() == 0)
		{
			return true;
		}
		else
			return false;
	}

	/**
	 * Use this function to set config params for iSEEL library
	 * 
	 * @param context
	 *            is the iSEEL specific context
	 * @return true, if config params set success. false otherwise
	 */
	public static boolean setConfig(Context context)
	{
		return SetLogConfigParams(context);
	}

	/**
	 * The native library writes its logs into the app-private "LOG" directory at the app's current
	 * log level. Returns false only if an exception is thrown, and ignores the native return
	 * value.
	 */
	public static boolean SetLogConfigParams(Context context)
	{
		try
		{
			SpapJniHelper helper = SpapJniHelper.getInstance();
			helper.setLogConfigParams(context.getDir("LOG", Context.MODE_PRIVATE).getAbsolutePath(), Log.getLogLevel());
			return true;
		}
		catch (Exception excp)
		{
			Log.e(TAG, excp);
			return false;
		}
	}
}
