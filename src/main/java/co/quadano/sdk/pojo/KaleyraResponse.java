/*
 * Holds one id string, bound to the JSON key id and stored as msgId, and carries it through an
 * Android Parcel.
 */
package co.quadano.sdk.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class KaleyraResponse implements Parcelable {

    @SerializedName("id")
    private String msgId;

    /**
     * The only constructor is protected and reads from a Parcel, so other code gets instances
     * through CREATOR or Gson.
     */
    protected KaleyraResponse(Parcel in) {
        msgId = in.readString();
    }

    public static final Creator<KaleyraResponse> CREATOR = new Creator<KaleyraResponse>() {
        @Override
        public KaleyraResponse createFromParcel(Parcel in) {
            return new KaleyraResponse(in);
        }

        @Override
        public KaleyraResponse[] newArray(int size) {
            return new KaleyraResponse[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(msgId);
    }
    @Override
    public int describeContents() {
        return 0;
    }
}
