/*
 * Carries one integer response code between components as a Parcelable. writeToParcel stores it as
 * a single int, and CREATOR rebuilds the object from that parcel.
 */
package com.sollevel.auth;

import android.os.Parcel;
import android.os.Parcelable;

public class AuthNotification implements Parcelable{
	protected int mResponseCode;
    public int getResponseCode() { return mResponseCode; }

    public AuthNotification(int response_code) {
        this.mResponseCode = response_code;
    }

    /**
     * Reads back the single int that writeToParcel wrote, so both must stay in the same order and
     * format.
     */
    public AuthNotification(Parcel in) {
        mResponseCode = in.readInt();
    }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mResponseCode);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<AuthNotification> CREATOR = new Creator<AuthNotification>() {
		@Override
		public AuthNotification createFromParcel(Parcel in) {
			return new AuthNotification(in);
		}

		@Override
		public AuthNotification[] newArray(int size) {
			return new AuthNotification[size];
		}
	};
}
