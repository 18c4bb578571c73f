/*
 * Holds typed references to the flag and name views of the lte_list_row layout, plus the root
 * exposed as listRowLay. An inflate overload inflates the layout and passes it to bind, which
 * looks up flag and then name and constructs the binding only when both exist; a missing one
 * raises NullPointerException with its resource name. The root must be a LinearLayout.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.RoboticTextview;

public final class LteListRowBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView flag;

    @NonNull
    public final LinearLayout listRowLay;

    @NonNull
    public final RoboticTextview name;

    private LteListRowBinding(
            @NonNull LinearLayout rootView,
            @NonNull ImageView flag,
            @NonNull LinearLayout listRowLay,
            @NonNull RoboticTextview name) {
        this.rootView = rootView;
        this.flag = flag;
        this.listRowLay = listRowLay;
        this.name = name;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LteListRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LteListRowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches the row; when attachToParent is true addView does, and a
        // null parent then throws NullPointerException.
        View root = inflater.inflate(R.layout.lte_list_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LteListRowBinding bind(@NonNull View rootView) {
        // Looks up every required child; the first missing one is reported by its resource name.
        int id;
        missingId: {
            id = R.id.flag;
            ImageView flag = ViewBindings.findChildViewById(rootView, id);
            if (flag == null) {
                break missingId;
            }

            // listRowLay is the root cast, not searched, so it cannot be missing; a root that is
            // not a LinearLayout throws ClassCastException here once flag is found.
            LinearLayout listRowLay = (LinearLayout) rootView;

            id = R.id.name;
            RoboticTextview name = ViewBindings.findChildViewById(rootView, id);
            if (name == null) {
                break missingId;
            }

            return new LteListRowBinding((LinearLayout) rootView, flag, listRowLay, name);
        }
        // id holds R.id.flag if the first lookup failed, otherwise R.id.name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
