package com.cytaren.iSEEL;

import android.util.Log;

/**
 *         This class provides helper functions to use iSEEL library for
 *         SPAP/Echo algorithm encryption and decryption
 * 
 */

public class SpapJniHelper
{
	private static final String TAG = "OM.SpapJniHelper";
	/**
	 * Set once by the static loader. Every native wrapper checks it, so a missing library gives
	 * logged failures instead of UnsatisfiedLinkError on each call.
	 */
	private static boolean mLibraryLoaded = false;
	
	static SpapJniHelper mInstance = null;
	
	static
	{
		try
		{
			System.loadLibrary("IpSpap");
			mLibraryLoaded = true;
			Log.i(TAG, "iSEEL library loaded successfully");
		}
		catch (UnsatisfiedLinkError usle)
		{
			Log.e(TAG, "Unable to load iSEEL library - iSEEL will not be supported");
			mLibraryLoaded = false;
		}
	}
	
	/**
	 * Is the native library loaded?
	 * @return boolean
	 */
	public static boolean libraryLoaded()
	{
		return mLibraryLoaded;
	}

	private SpapJniHelper()
	{
	}

	/**
	 * Get singleton instance
	 * 
	 * @return the JNI interface instance
	 */
	public static SpapJniHelper getInstance()
	{
		// Double-checked lazy creation under the class lock. The field is not volatile.
		if (mInstance == null)
		{
			synchronized (SpapJniHelper.class)
			{
				if (mInstance == null)
				{
					mInstance = new SpapJniHelper();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Returns -1 when the library is not loaded, otherwise the native result.
	 */
	public int setLogConfigParams(String path, int loglevel)
	{
		int returnValue = -1;

		if (mLibraryLoaded)
		{
			returnValue = SetSpapLogConfig(path, loglevel);
		}else
		{
			Log.e(TAG, "iSEEL library not loaded.setLogConfig Failed.");
		}
		return returnValue;
	}

	/**
	 * Get the SPAP encryption as per input
	 * 
	 * @param algorithm
	 *            the SPAP algorithm to use
	 * @param pubkey
	 *            the modulus
	 * @param pwd
	 *            the password to be encrypted
	 * @param realm
	 *            the realm
	 * @param dialer
	 *            the dialer state
	 * @param challenge
	 *            the CHAP challenge
	 * @param spapKey
	 *            the encryption key
	 * @return SPAP encrypted value
	 */
	public IpSpapReturnInfo spapEncrypt(String algorithm, String pubkey, String pwd, String realm,
			String dialer, String challenge, String spapKey)
	{
		// If the library is not loaded the result is an empty IpSpapReturnInfo. Its null ECC
		// string makes callers treat the attempt as failed.
		IpSpapReturnInfo returnInfo = new IpSpapReturnInfo();
		if (mLibraryLoaded)
		{
			returnInfo = encrypt(algorithm, pubkey, pwd, realm, dialer, challenge, spapKey);
		}else
		{
			Log.e(TAG, "iSEEL library not loaded.Encrypt Failed.");
		}
		return returnInfo;
	}

	public IpSpapReturnInfo spapDecrypt(String algorithm, String pubKey, String pwdString, String userName,
			String dialer)
	{
		// Same fallback as spapEncrypt: an empty result with retCode 0 and null strings.
		IpSpapReturnInfo returnInfo = new IpSpapReturnInfo();
		if (mLibraryLoaded)
		{
			returnInfo = decrypt(algorithm, pubKey, pwdString, userName, dialer);
		}else
		{
			Log.e(TAG, "iSEEL library not loaded.Decrypt Failed.");
		}
		return returnInfo;
	}

	public native IpSpapReturnInfo encrypt(String algorithm, String mod, String pwd, String userName,
			String keyVersion, String challenge, String spapKey);

	public native IpSpapReturnInfo decrypt(String algorithm, String pubKey, String pwdString, String userName,
			String dialer);

	public native int SetSpapLogConfig(String szLOGPath, int log_level);
}
