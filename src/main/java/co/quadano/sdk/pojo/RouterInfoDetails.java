/*
 * Carries a router's full name, short name, id and a JSON array, mapped to JSON keys by Gson
 * annotations, and passes them between Android components through a Parcel. The array travels as
 * its JSON text and is parsed back when read, so the write order and read order must match field
 * for field.
 */
package co.quadano.sdk.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.json.JSONArray;
import org.json.JSONException;

public class RouterInfoDetails implements Parcelable {

	@SerializedName("FullName")
	private String FullName;

	@SerializedName("ShortName")
	private String ShortName;

	@SerializedName("_id")
	private String id;

	@SerializedName("Combos1")
	private JSONArray Combos;

	protected RouterInfoDetails(Parcel in) {
		FullName = in.readString();
		ShortName = in.readString();
		id = in.readString();
		// Combos arrives as its JSON text or null; null leaves Combos null, and text that fails to
		// parse also yields null rather than throwing.
		String combos = in.readString();
		if (combos != null) {
			try {
				Combos = new JSONArray(combos);
			} catch (JSONException e) {
				Combos = null;
			}
		}
	}

	public static final Creator<RouterInfoDetails> CREATOR = new Creator<RouterInfoDetails>() {
		@Override
		public RouterInfoDetails createFromParcel(Parcel in) {
			return new RouterInfoDetails(in);
		}

		@Override
		public RouterInfoDetails[] newArray(int size) {
			return new RouterInfoDetails[size];
		}
	};

	public String getFullName() {
		return this.FullName;
	}

	public String getShortName() {
		return this.ShortName;
	}

	public String getId() {
		return this.id;
	}

	public JSONArray getCombos() {
		return Combos;
	}

	public void setCombos(JSONArray combos) {
		this.Combos = combos;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(FullName);
		dest.writeString(ShortName);
		dest.writeString(id);
		// Writing the array as a string keeps the parcel to four strings, in constructor read
		// order.
		dest.writeString(Combos == null ? null : Combos.toString());
	}
}
