/*
 * Keeps at most one pending WiFi stop record string in the private shared-preferences file
 * "sqm_prefs" under the key "stop_record", so it survives a process restart. The helper saves it
 * at connect and on each tick, reads it before writing a start record, and clears it once a stop
 * record has been written.
 */
package com.sollevel.sqm.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

class SQMConnectionPrefs
{
    private static final String TAG = "SMC.SQMConnectionPrefs";

    private static final String SQM_STOP_RECORD = "stop_record";
    private static final String SQM_PREFS = "sqm_prefs";

    static void saveSQMStopRecord(String wifiStopRecord, Context ctx)
    {
        SharedPreferences sqmData = ctx.getSharedPreferences(SQM_PREFS, Context.MODE_PRIVATE);
        
        if(sqmData != null)
        {
            Editor prefsEditor = sqmData.edit();
            prefsEditor.putString(SQM_STOP_RECORD, wifiStopRecord);
            // commit writes synchronously, so the record is stored before the save returns.
            prefsEditor.commit();
        }
    }
    
    static String getSQMStopRecord(Context ctx)
    {
        SharedPreferences sqmData = ctx.getSharedPreferences(SQM_PREFS, Context.MODE_PRIVATE);
        if(sqmData != null)
        {
            // Returns null when no record has been saved or the record was cleared.
            return sqmData.getString(SQM_STOP_RECORD, null);
        }
        return null;
    }

    static void clearSQMStopRecord(Context ctx)
    {
        SharedPreferences sqmData = ctx.getSharedPreferences(SQM_PREFS, Context.MODE_PRIVATE);
        if(sqmData != null)
        {
            Editor prefsEditor = sqmData.edit();
            prefsEditor.remove(SQM_STOP_RECORD);
            prefsEditor.commit();
        }
    }
}
