/*
 * Keeps timeout settings, each a default timeout plus a list of retry values, for each request
 * type and optionally for each network SSID, and serves them to callers. initialize() empties both
 * maps and then parses a config XML file, whose parser calls back into
 * addNetworkTimeout/addDefaultTimeout to fill them. getTimeout() looks for an entry for the SSID
 * and type first and falls back to the entry for the type alone.
 */
package com.sollevel.cmpolicy;

import android.content.Context;

import com.sollevel.data.Config;
import com.sollevel.data.OMFilename;
import com.sollevel.data.TimeoutPolicyXml;
import com.sollevel.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class TimeoutPolicy
{
	public enum Type
	{
		NONE, AM_I_ON, AUTH_POST_CRED
	};

	/**
	 * Iteration ends at the array's end or at the first null element, whichever comes first, so
	 * for [5, null, 7] it yields only 5.
	 */
	static class RetryAttempts<T> implements Iterable<T>
	{
		private T[] mAttemptsList;

		RetryAttempts(T[] attemptsList)
		{
			mAttemptsList = attemptsList;
		}

		int getSize()
		{
			return mAttemptsList.length;
		}

		public Iterator<T> iterator()
		{
			return new Iterator<T>()
			{
				private int nCurrentIndex = 0;

				public boolean hasNext()
				{
					return (nCurrentIndex < getSize() && mAttemptsList[nCurrentIndex] != null);
				}

				public T next()
				{
					return mAttemptsList[nCurrentIndex++];
				}

				public void remove()
				{
					throw new UnsupportedOperationException();
				}
			};
		}
	}

	public static class Timeout
	{
		protected int mDefaultTimeout;
		protected ArrayList<Integer> mRetryAttemptsList;
		protected Type mType;

		public Timeout(int defaultTimeout, Type type, ArrayList<Integer> retryAttempts)
		{
			// The new list is replaced at once, so mRetryAttemptsList refers to the caller's list
			// itself and later changes to that list show here.
			mRetryAttemptsList = new ArrayList<Integer>();
			mRetryAttemptsList = retryAttempts;
			mType = type;
			mDefaultTimeout = defaultTimeout;
		}

		public int getDefaultTimeout()
		{
			return mDefaultTimeout;
		}

		/**
		 * Returns how many retry values there are, not the values themselves.
		 */
		public int getRetryAttempts()
		{
			return mRetryAttemptsList.size();
		}

		public Type getType()
		{
			return mType;
		}

		/**
		 * Copies the list into an array before iterating, so the iterator walks that array and
		 * stops at the first null entry.
		 */
		public Iterator<Integer> getRetryAttemptsIterator()
		{
			Integer[] attemptsList = new Integer[mRetryAttemptsList.size()];
			Integer[] integers = mRetryAttemptsList.toArray(attemptsList);
			return new RetryAttempts<Integer>(integers).iterator();
		}
	}

	private static final OMFilename GLOBAL_CMPOLICY_XML_FILENAME = new OMFilename("GlobalCMPolicy", "XML");
	private String TAG = TimeoutPolicy.class.getName();
	private HashMap<Type, Timeout> mDefaultTimeoutMap = new HashMap<Type, Timeout>();
	private HashMap<String, Timeout> mNetworkTimeoutMap = new HashMap<String, Timeout>();

	/**
	 * Parser callbacks; an entry with a null SSID or type is logged and dropped, and a later entry
	 * with the same key replaces the earlier one.
	 */
	TimeoutPolicyXml policyParamsXml = new TimeoutPolicyXml(new TimeoutPolicyXml.ITimeout()
	{
		public void addNetworkTimeout(String ssid, int defaultRTimeout, Type type, ArrayList<Integer> retryAttemptsList)
		{
			if ((ssid == null) || (type == null))
			{
				Log.e(TAG, "invalid ssid/type");
				return;
			}

			Timeout timeout = new Timeout(defaultRTimeout, type, retryAttemptsList);
			// For example, SSID "Cafe" and AM_I_ON give the key "Cafe:AM_I_ON".
			String key = getKey(ssid, type);
			mNetworkTimeoutMap.put(key, timeout);
		}

		public void addDefaultTimeout(int defaultTimeout, Type type, ArrayList<Integer> retryAttemptsList)
		{
			if (type == null)
			{
				Log.e(TAG, "invalid type");
				return;
			}

			Timeout timeout = new Timeout(defaultTimeout, type, retryAttemptsList);
			mDefaultTimeoutMap.put(type, timeout);
		}
	});

	public void initialize(Context context)
	{
		// Clearing first keeps entries from an earlier load from surviving when the file has
		// changed or is gone.
		mDefaultTimeoutMap.clear();
		mNetworkTimeoutMap.clear();

		load(context);
	}

	private void load(Context context)
	{
		Config.EnumFileLocation[] enumLocation =
			{ Config.EnumFileLocation.AppProfile
		};

		FileInputStream is = null;
		File f = Config.getInstance(context).findConfigFile(enumLocation, GLOBAL_CMPOLICY_XML_FILENAME);
		// With no file, both maps stay empty and getTimeout returns null for every query.
		if (f != null && f.exists())
		{
			try
			{
				is = new FileInputStream(f);
				policyParamsXml.readXML(is);
			} catch (Exception e)
			{
				// Entries the parser added before the failure stay in the maps.
				Log.e(TAG, "Exception:", e.getMessage());
			} finally
			{
				close(is);
			}
		}
	}

	public Timeout getTimeout(String ssid, Type type)
	{
		String key = getKey(ssid, type);
		Timeout timeout = mNetworkTimeoutMap.get(key);
		// A null SSID gives key "", which never matches a network entry because every stored key
		// holds a ':', so it always falls through to the per-type default.
		return timeout == null ? mDefaultTimeoutMap.get(type) : timeout;
	}

	private String getKey(String ssid, Type type)
	{
		return ssid != null ? ssid + ":" + type : "";
	}

	private void close(FileInputStream is)
	{
		if (is != null)
		{
			try
			{
				is.close();
			} catch (IOException e)
			{
				Log.e(TAG, "IOException:", e.getMessage());
			}
		}
	}
}
