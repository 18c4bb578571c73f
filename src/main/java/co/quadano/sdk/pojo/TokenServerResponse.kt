/*
 * Parcelable holder for a JWT and a mobile number. The Parcel constructor and writeToParcel are
 * mirror images, and CREATOR is what Android uses to rebuild instances.
 */
package co.quadano.sdk.pojo

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class TokenServerResponse : Parcelable {

    @SerializedName("jwt_token")
    var jwtToken: String? = null

    @SerializedName("mobileNumber")
    var mobileNumber: String? = null

    /**
     * Reads the strings in the same order writeToParcel writes them, so reordering either side
     * swaps the two values.
     */
    protected constructor(`in`: Parcel) {
        jwtToken = `in`.readString()
        mobileNumber = `in`.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(jwtToken)
        dest.writeString(mobileNumber)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TokenServerResponse> = object : Parcelable.Creator<TokenServerResponse> {
            override fun createFromParcel(`in`: Parcel): TokenServerResponse {
                return TokenServerResponse(`in`)
            }

            override fun newArray(size: Int): Array<TokenServerResponse?> {
                return arrayOfNulls(size)
            }
        }
    }


}
