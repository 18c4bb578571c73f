/*
 * Describes one downloadable resource by name, compression flag and URL. It can download the
 * resource either to a path the caller gives or into a private app directory. The constructor
 * derives the file name from the URL once, so both download methods write under the same name.
 */
package com.sollevel.data;

import android.content.Context;

import com.sollevel.net.http.HttpClientUtil;
import com.sollevel.util.Log;

import java.io.File;

public class ResourceXml
{
	private String mName;
	private String mUrl;
	private String mFilename;
	private boolean mCompressed;

	public static final String POLICY = "Policy";
	public static final String PROFILE = "Profile";
	public static final String DIRECTORY = "Directory";

	private static final String TAG = "OM.ResourceXml";

	public ResourceXml(String name, boolean compressed, String url)
	{
		mName = name;
		mCompressed=compressed;

		// need to take file name without url
		int i = url.lastIndexOf('/');
		if (i >= 0)
			mFilename = url.substring(i + 1);
		else
			mFilename = url;

		// Only spaces are encoded, and only after the file name was taken, so the file name keeps
		// literal spaces: "x/My File.xml" gives the file "My File.xml" and the URL
		// "x/My%20File.xml".
		mUrl = url.replace(" ", "%20");
	}

	public boolean download(String dirPath)
	{
		// dirPath is joined as it is, so it must end with a separator.
		String filePath = dirPath + mFilename;
		boolean bDownload = HttpClientUtil.downloadFile(mUrl, filePath);

		if (bDownload)
			Log.i(TAG, new Object[]{"Downloaded "+filePath});
		else Log.e(TAG, "FAILED TO DOWNLOAD " + filePath);

		return bDownload;
	}

	public boolean downloadToInternalMemory(Context context, String dirPath)
	{
		// Here dirPath is a directory name passed to getDir, not a filesystem path as in download.
		File file = new File(context.getDir(dirPath, Context.MODE_PRIVATE), "");

		if (!file.exists())
		{
			Log.e(TAG, "Failed to create directory");
			return false;
		}

		String filePath = file.getAbsolutePath() + "/" + mFilename;

		boolean bDownload = HttpClientUtil.downloadFile(mUrl, filePath);

		if (bDownload)
			Log.i(TAG, new Object[]{"Downloaded "+filePath});
		else Log.e(TAG, "FAILED TO DOWNLOAD " + filePath);

		return bDownload;
	}

	public String getUrl()
	{
		return mUrl;
	}

	public String getFilename()
	{
		return mFilename;
	}

	public boolean isCompressed()
	{
		return mCompressed;
	}

	public String getName()
	{
		return mName;
	}
}
