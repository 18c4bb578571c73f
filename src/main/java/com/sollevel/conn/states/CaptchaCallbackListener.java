/*
 * Captcha result callback that republishes each result as a HumanVerifyEvent on EventCenter. It is
 * Parcelable without state: writeToParcel writes nothing and CREATOR builds a fresh instance, so a
 * parceled copy behaves the same as the original.
 */
package com.sollevel.conn.states;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollevel.conn.events.HumanVerifyEvent;
import com.sollevel.eventcenter.EventCenter;
import com.renberen.captcha.OnCaptchaResultCallback;

/**
 * A callback class receiving the captcha result
 * and broadcasting it as an event.
 */
class CaptchaCallbackListener implements OnCaptchaResultCallback
{
    public static final Parcelable.Creator<OnCaptchaResultCallback> CREATOR = new Parcelable.Creator<OnCaptchaResultCallback>()
    {
        @Override
        public OnCaptchaResultCallback createFromParcel(Parcel parcel)
        {
            return new CaptchaCallbackListener();
        }

        @Override
        public OnCaptchaResultCallback[] newArray(int i) {
            // Returns an array of the requested size whose entries are null.
            return new OnCaptchaResultCallback[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public void onCaptchaResult(Result result) {
        EventCenter.getInstance().broadcast(new HumanVerifyEvent(result));
    }

}
