/*
 * Two highlight shapes that write themselves into a Parcel as a single int: 1 for CIRCLE and 2 for
 * RECTANGLE.
 */
package co.quadano.sdk.showcase.ui.showcase

import android.os.Parcel
import android.os.Parcelable

internal enum class HighlightType : Parcelable {
    CIRCLE {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        // Returns 0 because the parcel holds no file descriptors.
        override fun describeContents(): Int {
            return 0
        }
    },
    RECTANGLE {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(2)
        }

        override fun describeContents(): Int {
            return 0
        }
    }
}
