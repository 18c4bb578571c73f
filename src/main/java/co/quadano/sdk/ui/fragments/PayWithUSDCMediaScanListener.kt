/*
 * Media scanner client whose connect and scan-complete hooks are both empty.
 */
package co.quadano.sdk.ui.fragments

import android.media.MediaScannerConnection
import android.net.Uri

class PayWithUSDCMediaScanListener : MediaScannerConnection.MediaScannerConnectionClient {
    override fun onMediaScannerConnected() {
    }

    override fun onScanCompleted(path: String?, uri: Uri?) {
        // .. do nothing
    }
}
