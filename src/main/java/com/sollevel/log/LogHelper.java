/*
 * Builds Logs.zip in the app's default external files directory on a background thread and reports
 * the outcome through an optional callback. The worker flushes the logs, writes a device snapshot,
 * gathers the paths to zip and then zips them. The path list holds the iPass download folder, the
 * private LOG app directory and the JSON send-log files, in that order. The worker holds
 * sExtractLock for its whole run, so concurrent extractions run one after another.
 */
package com.sollevel.log;

import android.content.Context;

import com.fendatro.smartconnect.ISMCLoggerCallback;
import com.sollevel.jsonlog.JsonLogUtils;
import com.sollevel.util.DeviceSnapshotLog;
import com.sollevel.util.StorageUtil;
import com.sollevel.util.StringUtil;
import com.sollevel.util.ZipUtil;
import com.sollevel.util.iPassFile;
import com.sollevel.util.iPassThread;

import java.io.File;
import java.util.List;

public class LogHelper
{
    private static final String TAG = "SMC.LogHelper";
    // Held by the extraction thread while it builds Logs.zip.
    private static final Object sExtractLock = new Object();

    /**
     * Only creates and starts the worker, so the method lock covers thread creation and not the
     * zipping.
     */
    public synchronized static void extractLogs(final Context context, final ISMCLoggerCallback loggerCallback)
    {
        iPassThread ipassThread = new iPassThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Locks sExtractLock so that only one extraction builds Logs.zip at a time,
                // without blocking callers of the synchronized extractLogs.
                synchronized (sExtractLock)
                {
                    com.sollevel.util.Log.flush();
                    com.sollevel.util.Log.flushTS();

                    // This is where Logs.zip will be created
                    String downloadsPath = StorageUtil.getDefaultExternalFilesDir(context);

                    // With no storage path the worker returns early and the callback is never
                    // invoked.
                    if (StringUtil.isNullOrEmpty(downloadsPath))
                    {
                        return;
                    }

                    boolean isConnected = true;
                    // The snapshot is always requested with isConnected set to true.
                    DeviceSnapshotLog.createSnapshot(context, isConnected);

                    // App-private directories whose contents are added to the zip
                    String[] appDirs = new String[] { "LOG" };

                    String[] appDownloadFiles = new String[] { downloadsPath  + File.separator + "iPass" };
                    // Slot 0 holds the iPass folder and the slots after it hold the app
                    // directories; with one app directory the array has length 2.
                    String[] downloadFiles = new String[appDownloadFiles.length + appDirs.length];
                    downloadFiles[0] = appDownloadFiles[0];

                    // Fill the remaining slots with the paths of the app directories
                    getAppDirectoryFilesPath(appDirs, downloadFiles, 1);

                    // Leaves the array unchanged when the JSON log list is null or empty.
                    downloadFiles = appendListToArray(downloadFiles, JsonLogUtils.getSendLogFiles(context));

                    String[] logDirs = new String[] { "JsonLogs" };

                    String zipFilePath = downloadsPath + File.separator + "Logs.zip";

                    boolean zippedOk = ZipUtil.zip(downloadFiles, zipFilePath, new String[0], logDirs);

                    if (loggerCallback != null)
                    {
                        // The zip path is reported only on success; on failure the callback gets
                        // null.
                        if (zippedOk)
                        {
                            loggerCallback.onLogExtracted(zippedOk, zipFilePath);
                        } else
                        {
                            loggerCallback.onLogExtracted(zippedOk, null);
                        }
                    }
                }
            }

            // Writes into files from index begin onward, so the caller must size files to at least
            // begin plus appDirectories.length. Context.getDir creates each directory if it does
            // not exist.
            private void getAppDirectoryFilesPath(String[] appDirectories, String[] files, int begin)
            {
                if (appDirectories != null)
                {
                    for (int i = 0; i < appDirectories.length; i++)
                    {
                        String dirPath = context.getDir(appDirectories[i], Context.MODE_PRIVATE).toString();
                        files[begin + i] = (new iPassFile(dirPath)).toString();
                    }
                }
            }

            // Returns the same array when there is nothing to add; otherwise it returns a new
            // array, e.g. 2 paths plus 3 items gives length 5 with the items at indices 2 to 4.
            private String[] appendListToArray(String[] list, List<String> newItems)
            {
                String[] resultStr = list;
                if (newItems != null && newItems.size() > 0)
                {
                    String[] appendStr = newItems.toArray(new String[newItems.size()]);

                    int len1 = resultStr.length;
                    int len2 = appendStr.length;
                    resultStr = new String[len1 + len2];

                    System.arraycopy(list, 0, resultStr, 0, len1);
                    System.arraycopy(appendStr, 0, resultStr, len1, len2);
                }

                return resultStr;
            }

        });

        // Returns at once, so the callback runs on the worker thread.
        ipassThread.start();
    }
}
