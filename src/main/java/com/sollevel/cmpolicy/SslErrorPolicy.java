/*
 * Keeps, for each SSID, a list of SSL certificate error rules that pair an error type with an
 * ignore flag. The rules are read from the GlobalCMPolicy XML file in the app profile location.
 * The parser calls addSslError once per rule, and each call appends to mSslPolicyConfig.
 * initialize empties the map and reloads it, and getSslConfig looks up the rules for one SSID. A
 * parse failure is logged, and any rules added before it stay in the map.
 */
package com.sollevel.cmpolicy;

import android.content.Context;

import com.sollevel.data.Config;
import com.sollevel.data.OMFilename;
import com.sollevel.data.SslErrorPolicyXml;
import com.sollevel.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SslErrorPolicy
{
	private String TAG = SslErrorPolicy.class.getName();

	private static final OMFilename GLOBAL_CMPOLICY_XML_FILENAME = new OMFilename("GlobalCMPolicy", "XML");

	private HashMap<String, List<SslConfig>> mSslPolicyConfig = new HashMap<String, List<SslConfig>>();

	public enum Type
	{
		NONE, UNTRUSTED, EXPIRED, INVALID;
		
		private static Type[] values = null;
		
		/**
		 * Finds the constant whose ordinal equals i, so 2 gives EXPIRED, while 4 or -1 gives null.
		 */
		public static Type fromInt(int i) 
		{
			// The values array is built on the first call and reused after that.
			if(values == null) 
				values = Type.values();
			
			for(Type type : values)
				if(type.ordinal() == i) 
					return type;
					
			return null;
		}
	}

	public class SslConfig
	{
		private Type mType;
		private boolean mIsIgnore;

		SslConfig(Type type, boolean ignore)
		{
			this.mType = type;
			this.mIsIgnore = ignore;
		}

		public Type getErrorType()
		{
			return mType;
		}

		public boolean shouldIgnore()
		{
			return mIsIgnore;
		}
	}

	public SslErrorPolicyXml sslErrorPolicyXml = new SslErrorPolicyXml(new SslErrorPolicyXml.ISslError()
	{

		@Override
		public void addSslError(Type type, String ssid, boolean isIgnore)
		{
			// Rules for the same SSID pile up in the order they are read, and duplicates are kept.
			List<SslConfig> sslErrorConfig = mSslPolicyConfig.get(ssid);
			if (sslErrorConfig == null)
			{
				sslErrorConfig = new ArrayList<SslConfig>();
				sslErrorConfig.add(new SslConfig(type, isIgnore));
				mSslPolicyConfig.put(ssid, sslErrorConfig);
			}
			else
			{
				sslErrorConfig.add(new SslConfig(type, isIgnore));
				mSslPolicyConfig.put(ssid, sslErrorConfig);
			}
		}

	});

	/**
	 * initialize policies
	 * 
	 * @param context Application context
	 */
	public void initialize(Context context)
	{
		// Existing rules are cleared first, so calling this again reloads the rules from the file.
		mSslPolicyConfig.clear();
		load(context);
	}

	/**
	 * Load SSL error policies
	 * @param context Application context
	 */
	private void load(Context context)
	{
		final Config.EnumFileLocation[] fileLocation = {Config.EnumFileLocation.AppProfile};
		Config config = Config.getInstance(context);

		// If no file is found the map stays empty, and getSslConfig then returns null for every
		// SSID.
		File profileFile = config.findConfigFile(fileLocation, GLOBAL_CMPOLICY_XML_FILENAME);
		if (profileFile != null && profileFile.exists())
		{
			FileInputStream fileStream = null;
			try
			{
				fileStream = new FileInputStream(profileFile);
				sslErrorPolicyXml.readXML(fileStream);
			}
			catch (Exception e)
			{
				Log.e(TAG, "Exception:", e.getMessage());
			}
			finally
			{
				close(fileStream);
			}
		}
	}

	/**
	 * Get SSL policy configuration for a given SSID.
	 * 
	 * @param connectedSSID SSID
	 * @return List of SslConfig If connectedSSID found in policy. Otherwise, NULL.
	 */
	public List<SslConfig> getSslConfig(String connectedSSID)
	{
		// The lookup is an exact, case-sensitive key match, and it returns the stored list itself,
		// not a copy.
		return mSslPolicyConfig.get(connectedSSID);
	}

	/**
	 * A failure while closing is only logged, so it does not replace the outcome of the load.
	 */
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
}
