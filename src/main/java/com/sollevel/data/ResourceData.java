/*
 * Mutable holder for a resource reference: a file name, a resource id, a default value and a flag
 * saying whether to use that default. The strings start empty rather than null, and the flag
 * starts false.
 */
package com.sollevel.data;

public class ResourceData
{

	/**
	 * Package-private, so only classes in com.sollevel.data can create instances.
	 */
	ResourceData()
	{
	}

	private String mResourceFileName = "";
	private String mResourceId = "";
	private String mDefaultValue = "";
	private boolean mUseDefault = false;

	public String getResourceFileName()
	{
		return mResourceFileName;
	}

	public String getResourceId()
	{
		return mResourceId;
	}

	public String getDefaultValue()
	{
		return mDefaultValue;
	}

	public boolean useDefault()
	{
		return mUseDefault;
	}


	public void setResourceFileName(String resourceFileName)
	{
		mResourceFileName=resourceFileName;
	}

	public void setResourceId(String resourceId)
	{
		mResourceId=resourceId;
	}

	public void setDefaultValue(String defaultValue)
	{
		mDefaultValue = defaultValue;
	}

	public void setUseDefault(boolean useDefault)
	{
		mUseDefault = useDefault;
	}

}
