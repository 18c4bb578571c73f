package com.sollevel.auth.flt2.states;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollevel.auth.flt2.events.CaptchaResultEvent;
import com.sollevel.eventcenter.EventCenter;
import com.renberen.captcha.OnCaptchaResultCallback;

/**
 * Listener for captcha result callback. Parcelable so that it can be passed to the
 * captcha activity as an intent extra; the result is broadcast as a CaptchaResultEvent.
 */
class CaptchaCallbackListener implements OnCaptchaResultCallback
{

    /**
     * Unparcelling always builds a fresh listener because writeToParcel writes nothing; there is
     * no state to carry across.
     */
    public static final Parcelable.Creator<OnCaptchaResultCallback> CREATOR = new Parcelable.Creator<OnCaptchaResultCallback>()
    {
        @Override
        public OnCaptchaResultCallback createFromParcel(Parcel source)
        {
            return new CaptchaCallbackListener();
        }

        @Override
        public OnCaptchaResultCallback[] newArray(int size)
        {
            return new OnCaptchaResultCallback[size];
        }
    };

    @Override
    public void onCaptchaResult(Result result)
    {
        // The result reaches the state machine only through EventCenter, so a CaptchaDisplayState
        // must be subscribed when the activity reports back or the result is lost.
        EventCenter.getInstance().broadcast(new CaptchaResultEvent(result));
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Intentionally empty, there is no state to write
    }
}
