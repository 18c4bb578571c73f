/*
 * Turns the home_banner_lte layout into an object with four typed child views under a LinearLayout
 * root. Either inflate overload builds the tree and calls bind. bind looks up ivBannerIcon,
 * lvBannerLTE, stepHeadMsg and stepHeadTitle in that order and constructs the binding only after
 * all four are found. A missing view raises NullPointerException naming its id, so a returned
 * instance never holds a null view.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.RoboticBoldTextview;
import co.quadano.sdk.utils.RoboticTextview;

public final class HomeBannerLteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBannerIcon;

  @NonNull
  public final RelativeLayout lvBannerLTE;

  @NonNull
  public final RoboticTextview stepHeadMsg;

  @NonNull
  public final RoboticBoldTextview stepHeadTitle;

  private HomeBannerLteBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBannerIcon,
      @NonNull RelativeLayout lvBannerLTE, @NonNull RoboticTextview stepHeadMsg,
      @NonNull RoboticBoldTextview stepHeadTitle) {
    this.rootView = rootView;
    this.ivBannerIcon = ivBannerIcon;
    this.lvBannerLTE = lvBannerLTE;
    this.stepHeadMsg = stepHeadMsg;
    this.stepHeadTitle = stepHeadTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeBannerLteBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root is not attached and gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeBannerLteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the inflated root rather than the parent.
    // Any attaching is done by hand below.
    View root = inflater.inflate(R.layout.home_banner_lte, parent, false);
    if (attachToParent) {
      // Precondition: parent must be non-null whenever attachToParent is true, or this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeBannerLteBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // If several views are missing, only the first in this order is reported. For example, with
      // both lvBannerLTE and stepHeadTitle absent, the message names lvBannerLTE.
      id = R.id.ivBannerIcon;
      ImageView ivBannerIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivBannerIcon == null) {
        break missingId;
      }

      id = R.id.lvBannerLTE;
      RelativeLayout lvBannerLTE = ViewBindings.findChildViewById(rootView, id);
      if (lvBannerLTE == null) {
        break missingId;
      }

      id = R.id.stepHeadMsg;
      RoboticTextview stepHeadMsg = ViewBindings.findChildViewById(rootView, id);
      if (stepHeadMsg == null) {
        break missingId;
      }

      id = R.id.stepHeadTitle;
      RoboticBoldTextview stepHeadTitle = ViewBindings.findChildViewById(rootView, id);
      if (stepHeadTitle == null) {
        break missingId;
      }

      // The cast requires the layout's top-level view to be a LinearLayout. Any other type throws
      // ClassCastException here.
      return new HomeBannerLteBinding((LinearLayout) rootView, ivBannerIcon, lvBannerLTE,
          stepHeadMsg, stepHeadTitle);
    }
    // id holds the first id whose lookup returned null. getResourceName turns it into a readable
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
