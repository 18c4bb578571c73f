/*
 * Two text values keyed "on" and "off", with private setters so other code can only read them.
 */
package co.quadano.sdk.pojo

import com.google.gson.annotations.SerializedName

class MultiDevicePopupNewCTA {
    @SerializedName("on")
    var on: String? = null
        private set

    @SerializedName("off")
    var off: String? = null
        private set
}
