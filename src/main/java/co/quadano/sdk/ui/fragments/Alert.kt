package co.quadano.sdk.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import co.quadano.sdk.databinding.SharegAlertBinding

/**
 * The alert ShareG lays over its current screen (layout shareg_alert).
 */
class Alert : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Not attached here: the fragment manager adds the returned view to the container.
        return SharegAlertBinding.inflate(inflater, container, false).root
    }

    companion object {
        /**
         * JvmStatic lets Java call Alert.getInstance() directly.
         */
        @JvmStatic
        fun getInstance(): Fragment = Alert()
    }
}
