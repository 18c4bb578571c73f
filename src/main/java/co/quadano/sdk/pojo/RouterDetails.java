/*
 * Describes one router record with a creation time, id, IP address, BSSID and a nested RouterInfo,
 * mapped from JSON by Gson and written to or read from an Android Parcel.
 */
package co.quadano.sdk.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RouterDetails implements Parcelable {
	@SerializedName("created_at")
	private String createdDate;

	@SerializedName("_id")
	private String id;

	@SerializedName("IPAddress")
	private String IPAddress;

	@SerializedName("BSSID")
	private String BSSID;

	@SerializedName("Info")
	private RouterInfo Info;

	/**
	 * The read order here must match writeToParcel exactly; a Parcel has no keys, so any mismatch
	 * shifts every later value.
	 */
	protected RouterDetails(Parcel in) {
		createdDate = in.readString();
		id = in.readString();
		IPAddress = in.readString();
		BSSID = in.readString();
		// Uses RouterInfo's class loader so the nested object can be rebuilt; a null Info written
		// by writeParcelable reads back as null.
		Info = in.readParcelable(RouterInfo.class.getClassLoader());
	}

	public static final Creator<RouterDetails> CREATOR = new Creator<RouterDetails>() {
		@Override
		public RouterDetails createFromParcel(Parcel in) {
			return new RouterDetails(in);
		}

		@Override
		public RouterDetails[] newArray(int size) {
			return new RouterDetails[size];
		}
	};

	public String getCreatedDate() {
		return this.createdDate;
	}

	public String getId() {
		return this.id;
	}

	public String getIPAddress() {
		return this.IPAddress;
	}

	public String getBSSID() {
		return this.BSSID;
	}

	public RouterInfo getInfo() {
		return this.Info;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(createdDate);
		dest.writeString(id);
		dest.writeString(IPAddress);
		dest.writeString(BSSID);
		dest.writeParcelable(Info, flags);
	}
}
