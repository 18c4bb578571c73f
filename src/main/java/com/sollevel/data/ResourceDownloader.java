/*
 * Downloads one file into a private app directory and can then extract it as a zip.
 * downloadToInternalMemory stores the file name taken from the URL in mFileName.
 * deCompressResource reuses that name, so the download must run first on the same instance.
 */
package com.sollevel.data;

import android.content.Context;

import com.sollevel.net.http.HttpClientUtil;
import com.sollevel.util.Log;
import com.sollevel.util.ZipUtil;

import java.io.File;

public class ResourceDownloader
{
	private Context mContext;
	private String mFileName = "";
	
	public static final String POLICY = "Policy";
	public static final String PROFILE = "Profile";
	public static final String DIRECTORY = "Directory";
	
	private String mDirName;
		
	private static final String TAG = "ResourceDownloader";
	
	public ResourceDownloader(Context context, String dirName)
	{
		mDirName=dirName;
		mContext = context;
	}
	
	public boolean downloadToInternalMemory(String sURL)
	{
		// getDir creates the directory when needed, so a missing directory here means it could not
		// be created.
		File file = new File(mContext.getDir(mDirName, Context.MODE_PRIVATE), "");
		
		if (!file.exists())
		{
			Log.e(TAG, "Failed to create directory");
			return false;
		}
		
		// Called for its side effect of setting mFileName; the return value is ignored.
		setFileName(sURL);	
		String sPath = file.getAbsolutePath()+ "/"+ mFileName;
		
		boolean bDownload = HttpClientUtil.downloadFile(sURL, sPath);

		if (bDownload)
			Log.i(TAG, new Object[]{"Downloaded "+sPath});
		else
			Log.e(TAG, "FAILED TO DOWNLOAD " + sPath);

		return bDownload;
	}
	
	public boolean deCompressResource()
	{
		// Extracts mFileName from mDirName, passing "Profile_update" (PROFILE + "_update") as the
		// last argument.
		boolean bOK = ZipUtil.extractZipFile(mContext, mDirName, mFileName, PROFILE+"_update");
		return bOK;
	}
	
	// keeps only the part after the last '/' of the url
	private String setFileName(String url)
	{
		// For example, "a/b.zip" gives "b.zip". With no '/', mFileName keeps its previous value,
		// which is empty at first.
		int i = url.lastIndexOf('/');
		if (i >= 0)
			mFileName = url.substring(i + 1);
			
		return mFileName;
	}

}
