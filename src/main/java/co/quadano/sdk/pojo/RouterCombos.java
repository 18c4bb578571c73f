/*
 * Holds a user name and password pair that Gson reads from the JSON keys "0" and "1", and that can
 * be written to or read from an Android Parcel.
 */
package co.quadano.sdk.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RouterCombos implements Parcelable {
	@SerializedName("0")
	private String userName;

	@SerializedName("1")
	private String password;

	/**
	 * Reads the two strings in the same order that writeToParcel writes them; swapping either side
	 * would exchange the user name and password.
	 */
	protected RouterCombos(Parcel in) {
		userName = in.readString();
		password = in.readString();
	}

	public static final Creator<RouterCombos> CREATOR = new Creator<RouterCombos>() {
		@Override
		public RouterCombos createFromParcel(Parcel in) {
			return new RouterCombos(in);
		}

		@Override
		public RouterCombos[] newArray(int size) {
			return new RouterCombos[size];
		}
	};

	public String getUserName() {
		return this.userName;
	}

	public String getPassword() {
		return this.password;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userName);
		dest.writeString(password);
	}
}
