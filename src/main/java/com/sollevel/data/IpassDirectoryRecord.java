/*
 * Holds one directory's settings as mutable fields with getters and setters and can be serialized.
 * The constructor fills every field, and all of them except the forced auto-connect flag can be
 * changed later.
 */
package com.sollevel.data;

import java.io.Serializable;

public class IpassDirectoryRecord implements Serializable
{
	/**
	 * Fixed serialization version; stored records stay readable only while this value and the
	 * field layout stay compatible.
	 */
	private static final long serialVersionUID = -2823764235180295041L;

	private String mDirID;
	private String mDirFileName;
	private String mMedia;
	private String mAccount;
	private String mIcon;
	private boolean mUsidEnabled;
	private String mAuthFormat;
	private boolean mForcedAutoConnect;

	/**
	 * Auto-connect settings kept exactly as passed in; may be null if the caller passes null.
	 */
	private EngineXml.DirectoryACValues mDirAutoConnect;


	public IpassDirectoryRecord(String dirID, String dirFileName, String media, String account, String icon, boolean usidEnabled, String authFormat, boolean forcedAC, EngineXml.DirectoryACValues dirAC)
	{
		mDirID = dirID;
		mDirFileName = dirFileName;
		mMedia = media;
		mAccount = account;
		mIcon = icon;
		mUsidEnabled = usidEnabled;
		mAuthFormat = authFormat;
		mForcedAutoConnect = forcedAC;
		mDirAutoConnect = dirAC;
	}

	public String getDirectoryId()
	{
		return mDirID;
	}

	public void setDirectoryId(String mDirID)
	{
		this.mDirID = mDirID;
	}

	public String getDirFileName()
	{
		return mDirFileName;
	}

	public void setDirFileName(String dirFileName)
	{
		mDirFileName = dirFileName;
	}

	public String getMedia()
	{
		return mMedia;
	}

	public void setMedia(String media)
	{
		mMedia = media;
	}

	public String getAccount()
	{
		return mAccount;
	}

	public void setAccount(String account)
	{
		mAccount = account;
	}

	public String getIcon()
	{
		return mIcon;
	}

	public void setIcon(String icon)
	{
		mIcon = icon;
	}

	public boolean isUsidEnabled()
	{
		return mUsidEnabled;
	}

	public void setUsidEnabled(boolean usidEnbled)
	{
		mUsidEnabled = usidEnbled;
	}

	public String getAuthFormat()
	{
		return mAuthFormat;
	}

	public void setAuthFormat(String authFormat)
	{
		mAuthFormat = authFormat;
	}

	/**
	 * Read-only: this flag is set only by the constructor.
	 */
	public boolean getForcedAutoConnect()
	{
		return mForcedAutoConnect;
	}

	public void setDirAutoConnect(EngineXml.DirectoryACValues autoConnect){
		mDirAutoConnect = autoConnect;
	}

	public EngineXml.DirectoryACValues getDirAutoConnect(){
		return mDirAutoConnect;
	}
}
