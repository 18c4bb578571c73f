/*
 * Gathers the zip files queued for sending and keeps a text log of upload status lines.
 * getSendLogFiles reads activation and connection records from the database and walks them in
 * reversed order. It keeps each zip file that exists in the send directory until a configured size
 * limit would be reached, and writes each chosen record through writeUploadStatus.
 * writeUploadStatus keeps one ".old" backup once its file grows past about 500 KB.
 */
package com.sollevel.jsonlog;

import android.content.Context;

import com.sollevel.R;
import com.sollevel.database.JsonLogDatabase;
import com.sollevel.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


public class JsonLogUtils
{
    private static final String TAG = "JsonLogUtils";
    private static final long FIVE_HUNDRED_KB = 500000;

    public static List<String> getSendLogFiles(Context context)
    {
        List<String> listLogFiles = new ArrayList<>();
        JsonLogDatabase jsonLogDatabase;
        jsonLogDatabase = JsonLogDatabase.getInstance(context);

        List<TicketHelper.JsonLogInfo> logRecords = new ArrayList<>();
        logRecords.addAll(jsonLogDatabase.getAllActivationData());
        logRecords.addAll(jsonLogDatabase.getAllConnectionData());
        // Reversing the combined list puts the last connection record first and the first
        // activation record last.
        Collections.reverse(logRecords);

        if (logRecords.size() > 0)
        {
            File zipFile = null;

            int totalLength = 0;
            File mCacheFileDir = context.getDir("JsonLogs", Context.MODE_PRIVATE);
            String sendPath = mCacheFileDir.getAbsolutePath() + File.separator + "send";
            writeUploadStatus("******** START OF FILES THAT WERE ZIPPED **********", context);
            for (TicketHelper.JsonLogInfo jsonLogInfo : logRecords)
            {
                zipFile = new File(sendPath + File.separator + jsonLogInfo.zipfilename + ".zip");

                if (!zipFile.exists())
                {
                    // A record whose zip file is missing is skipped and adds nothing to the
                    // running total.
                    continue;
                }

                // Don't let the total length of the request exceed the limit (go by configured limit to avoid OOM issue)
                // the send limit is defined in integer.xml

                if (totalLength + zipFile.length() >= context.getResources().getInteger(R.integer.send_log_json_size_limit))
                {
                    // The check uses >=, so reaching the limit exactly also stops the loop, and
                    // later smaller files are not tried; with a limit of 1000, a total of 600 and
                    // a 400-byte file, 1000 >= 1000 breaks.
                    break;
                }

                totalLength += zipFile.length();
                listLogFiles.add(zipFile.getAbsolutePath());
                writeUploadStatus(jsonLogInfo.toString(), context);
            }
            writeUploadStatus("******** END OF FILES THAT WERE ZIPPED **********", context);
        }
        return listLogFiles;
    }

    public static void writeUploadStatus(String data, Context context)
    {
        try
        {
            File mCacheFileDir = context.getDir("LOG", Context.MODE_PRIVATE);
            String sendPath = mCacheFileDir.getAbsolutePath();
            File info = new File(sendPath + File.separator + "failureRecordsInfo.txt");

            // The size check runs before writing, so the file can pass 500 KB by one line, and any
            // older ".old" file is deleted first.
            if (info.exists() && info.length() > FIVE_HUNDRED_KB)
            {
                File backup = new File(sendPath + File.separator + "failureRecordsInfo.txt.old");
                if (backup.exists())
                {
                    backup.delete();
                }
                info.renameTo(backup);
            }
            // Append mode adds each call's line after earlier entries instead of overwriting the
            // file.
            PrintWriter out = new PrintWriter(new FileWriter(info, true));
            out.println(data);
            out.flush();
            out.close();
        } catch (IOException ie)
        {
            Log.e(TAG, ie.getMessage());
        }
    }

}
