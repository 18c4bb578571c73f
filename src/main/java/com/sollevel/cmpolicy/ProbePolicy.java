/*
 * Reads probe-exclusion rules, a list of manufacturers with optional model and OS-version limits,
 * from the GlobalCMPolicy XML file in the app profile location through a ProbeConfigXML parser,
 * and hands them to callers. The context is kept at construction, and initialize then builds the
 * parser and loads the file. Until initialize has run, getProbeExcludedManufacturers returns an
 * empty list. Read or parse failures are logged rather than thrown.
 */
package com.sollevel.cmpolicy;

import android.content.Context;

import com.sollevel.data.Config;
import com.sollevel.data.OMFilename;
import com.sollevel.data.ProbeConfigXML;
import com.sollevel.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProbePolicy
{
	private Context mContext;
	private static final String TAG = "SMC.ProbePolicy";
	private static final OMFilename FILENAME = new OMFilename("GlobalCMPolicy", "XML");
	private ProbeConfigXML mProbeConfigXML;

	/**
	 * The context is only stored here and is used later by initialize to locate the config file.
	 */
	public ProbePolicy(Context c)
	{
		mContext = c;
	}

	public static class Manufacturer
	{
		public static class Model
		{
			private String mName;
			private int mMinOsVersion;
			private int mMaxOsVersion;

			public void setName(String name)
			{
				mName = name;
			}

			public String getName()
			{
				return mName;
			}

			public int getMinOsVersion()
			{
				return mMinOsVersion;
			}

			public void setMinOsVersion(int minOSVersion)
			{
				mMinOsVersion = minOSVersion;
			}

			public int getMaxOsVersion()
			{
				return mMaxOsVersion;
			}

			public void setMaxOsVersion(int maxOSVersion)
			{
				mMaxOsVersion = maxOSVersion;
			}

			@Override
			public String toString()
			{
				StringBuilder builder = new StringBuilder();

				builder.append("[Name:").append(mName);
				// A zero bound counts as unset and is left out, so a model with min 0 and max 23
				// prints as "[Name:X, MaxSdkVersion:23]".
				if (mMinOsVersion != 0)
					builder.append(", ").append("MinSdkVersion:").append(mMinOsVersion);
				if (mMaxOsVersion != 0)
					builder.append(", ").append("MaxSdkVersion:").append(mMaxOsVersion);
				builder.append("]");

				return builder.toString();
			}
		}
		
		private final String mName;
		private final boolean mExcludeAll;
		private List<Model> mModels = new ArrayList<Model>();

		public Manufacturer(String name, boolean excudeAll)
		{
			this.mName = name;
			this.mExcludeAll = excudeAll;
		}

		public String getName()
		{
			return mName;
		}

		public boolean isExcludeAll()
		{
			return mExcludeAll;
		}
		
		/**
		 * Appends to any models already held, without removing duplicates.
		 */
		public void addModels(List<Model> models)
		{
			mModels.addAll(models);
		}
		
		public List<Model> getModels()
		{
			// Returns the held list itself, so changes a caller makes show up in this
			// manufacturer.
			return mModels;
		}

		@Override
		public String toString()
		{
			StringBuilder builder = new StringBuilder();

			builder.append("Name:").append(mName).append(", ");
			builder.append("ExcludeAll:").append(mExcludeAll).append(", ");
			// With no models the Models section is left out, and the text still ends with the ", "
			// after ExcludeAll.
			if (mModels != null && mModels.size()>0)
			{
				builder.append("Models:{");
				for (Model m : mModels)
					builder.append(m.toString()).append(" ");
				builder.append("}, ");
			}

			return builder.toString();
		}
		
	}

	public List<Manufacturer> getProbeExcludedManufacturers()
	{
		// Before initialize the parser is null, so each call returns a new empty list.
		if (mProbeConfigXML != null)
			return mProbeConfigXML.getManufacturers();
		else
			return new ArrayList<Manufacturer>();
	}

	public void initialize()
	{
		// A fresh parser replaces any earlier one, so each call reads the file into a new parser.
		mProbeConfigXML = new ProbeConfigXML();
		load(mContext);
	}

	private void load(Context c)
	{
		final Config.EnumFileLocation[] fileLocation = {Config.EnumFileLocation.AppProfile};
		Config config = Config.getInstance(c);

		// Only the app profile location is searched, and a missing file leaves the parser with
		// nothing read.
		File profileFile = config.findConfigFile(fileLocation, FILENAME);
		if (profileFile != null && profileFile.exists())
		{
			FileInputStream fileStream = null;

			try
			{
				fileStream = new FileInputStream(profileFile);
				mProbeConfigXML.readXML(fileStream);
			}
			catch (Exception e)
			{
				Log.e(TAG, "Exception:", e.getMessage());
			}
			finally
			{
				// The stream is null here if opening the file threw, and closing runs even when
				// parsing fails.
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
	}
}
