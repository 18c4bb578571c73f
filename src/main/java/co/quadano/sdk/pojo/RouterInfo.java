/*
 * Holds a router manufacturer name and a nested RouterInfoDetails, filled from JSON by Gson or
 * rebuilt from a Parcel.
 */
package co.quadano.sdk.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RouterInfo implements Parcelable {
	@SerializedName("manufacturer")
	private String manufacturer;

	public String getManufacturer() {
		return this.manufacturer;
	}

	/**
	 * Returns the nested details, which are null when the JSON or Parcel carried none.
	 */
	public RouterInfoDetails getRouterInfo() {
		return this.routerInfo;
	}

	/**
	 * Declared after the getters, but read and written second in the Parcel methods, after
	 * manufacturer; both sides must keep that order.
	 */
	@SerializedName("routerInfo")
	private RouterInfoDetails routerInfo;

	protected RouterInfo(Parcel in) {
		manufacturer = in.readString();
		routerInfo = in.readParcelable(RouterInfoDetails.class.getClassLoader());
	}

	public static final Creator<RouterInfo> CREATOR = new Creator<RouterInfo>() {
		@Override
		public RouterInfo createFromParcel(Parcel in) {
			return new RouterInfo(in);
		}

		@Override
		public RouterInfo[] newArray(int size) {
			return new RouterInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(manufacturer);
		dest.writeParcelable(routerInfo, flags);
	}
}
