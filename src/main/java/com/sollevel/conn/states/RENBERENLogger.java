/*
 * Adapts the Logger interface to Android's log under the fixed tag RENBERENLogger and makes it
 * Parcelable while holding no state.
 */
package com.sollevel.conn.states;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.renberen.log.Logger;

public class RENBERENLogger implements Logger
{

    @Override
    public void info(String msg)
    {
        Log.i("RENBERENLogger", msg);
        
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
    }

    /**
     * Because writeToParcel writes nothing, unparcelling just builds a fresh instance.
     */
    public static final Parcelable.Creator<Logger> CREATOR = new Parcelable.Creator<Logger>()
    {
        @Override
        public Logger createFromParcel(Parcel source)
        {
            return new RENBERENLogger();
        }

        @Override
        public Logger[] newArray(int size)
        {
            return new Logger[size];
        }
    };

}
