/*
 * Binds the subscription_header layout to its two text views. inflate builds the view tree and
 * passes the root to bind, which looks up iv_header and then iv_sub_header and constructs the
 * binding only when both exist. A missing view ends in a NullPointerException naming its id.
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
import co.quadano.sdk.utils.RoboticMediumTextview;
import co.quadano.sdk.utils.RobotoRegularItalicTextview;

public final class SubscriptionHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RoboticMediumTextview ivHeader;

  @NonNull
  public final RobotoRegularItalicTextview ivSubHeader;

  private SubscriptionHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull RoboticMediumTextview ivHeader, @NonNull RobotoRegularItalicTextview ivSubHeader) {
    this.rootView = rootView;
    this.ivHeader = ivHeader;
    this.ivSubHeader = ivSubHeader;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SubscriptionHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only supplies layout params. addView attaches afterwards, so getRoot still returns
   * the inflated LinearLayout rather than the parent.
   */
  @NonNull
  public static SubscriptionHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.subscription_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubscriptionHeaderBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.iv_header;
      RoboticMediumTextview ivHeader = ViewBindings.findChildViewById(rootView, id);
      if (ivHeader == null) {
        break missingId;
      }

      // This view is checked second, so when both views are absent the message names iv_header.
      id = R.id.iv_sub_header;
      RobotoRegularItalicTextview ivSubHeader = ViewBindings.findChildViewById(rootView, id);
      if (ivSubHeader == null) {
        break missingId;
      }

      // The LinearLayout cast runs only after both lookups succeed, so a root of another ViewGroup
      // type throws ClassCastException here.
      return new SubscriptionHeaderBinding((LinearLayout) rootView, ivHeader, ivSubHeader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
