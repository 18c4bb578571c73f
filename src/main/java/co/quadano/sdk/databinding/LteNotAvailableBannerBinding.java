/*
 * Holds a typed reference to the lvBannerLTE view of the lte_not_available_banner layout, reached
 * through inflate or by calling bind on an existing root. With one required view, bind checks it
 * directly without a labeled block and throws NullPointerException naming the ID if it is absent.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;

public final class LteNotAvailableBannerBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout lvBannerLTE;

    private LteNotAvailableBannerBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout lvBannerLTE) {
        this.rootView = rootView;
        this.lvBannerLTE = lvBannerLTE;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LteNotAvailableBannerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LteNotAvailableBannerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.lte_not_available_banner, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LteNotAvailableBannerBinding bind(@NonNull View rootView) {
        int id = R.id.lvBannerLTE;
        // Searches only the root's descendants, so lvBannerLTE is a different view from the root;
        // a non-ViewGroup root yields null and the missing-ID exception.
        LinearLayout lvBannerLTE = ViewBindings.findChildViewById(rootView, id);
        if (lvBannerLTE == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The root is cast only after the lookup passes; a non-LinearLayout root throws
        // ClassCastException here.
        return new LteNotAvailableBannerBinding((LinearLayout) rootView, lvBannerLTE);
    }
}
