/*
 * Wraps the fragment_restore_subscription_bottom_sheet layout in typed fields, by the same
 * inflate-then-bind path as the other bindings. bind checks each child by id in a fixed order and
 * throws at the first missing one, naming its id. The root LinearLayout is used as is for the
 * llPermissionLayout field rather than looked up. Precondition: the root view must be a
 * LinearLayout.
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
import co.quadano.sdk.utils.RoboticButton;
import co.quadano.sdk.utils.RoboticMediumTextview;
import co.quadano.sdk.utils.RoboticMediumstrikethroughTextView;

public final class FragmentRestoreSubscriptionBottomSheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RoboticButton btnRestore;

  @NonNull
  public final ImageView ivCancel;

  /**
   * Holds the root view itself, so it is the same object as rootView and getRoot().
   */
  @NonNull
  public final LinearLayout llPermissionLayout;

  @NonNull
  public final LinearLayout priceLay;

  @NonNull
  public final RoboticMediumTextview tvPrice;

  @NonNull
  public final RoboticMediumstrikethroughTextView tvPriceStrike;

  @NonNull
  public final RoboticMediumTextview tvUSG;

  private FragmentRestoreSubscriptionBottomSheetBinding(@NonNull LinearLayout rootView,
      @NonNull RoboticButton btnRestore, @NonNull ImageView ivCancel,
      @NonNull LinearLayout llPermissionLayout, @NonNull LinearLayout priceLay,
      @NonNull RoboticMediumTextview tvPrice,
      @NonNull RoboticMediumstrikethroughTextView tvPriceStrike,
      @NonNull RoboticMediumTextview tvUSG) {
    this.rootView = rootView;
    this.btnRestore = btnRestore;
    this.ivCancel = ivCancel;
    this.llPermissionLayout = llPermissionLayout;
    this.priceLay = priceLay;
    this.tvPrice = tvPrice;
    this.tvPriceStrike = tvPriceStrike;
    this.tvUSG = tvUSG;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRestoreSubscriptionBottomSheetBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRestoreSubscriptionBottomSheetBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // As in the other bindings, the inflater is asked not to attach, so it returns the layout
    // root, and addView attaches it afterwards when requested; a null parent with attachToParent
    // true fails at addView.
    View root = inflater.inflate(R.layout.fragment_restore_subscription_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRestoreSubscriptionBottomSheetBinding bind(@NonNull View rootView) {
    int id;
    // Worked case: a layout without tvPriceStrike passes the btnRestore, ivCancel, priceLay and
    // tvPrice lookups, then breaks with id equal to R.id.tvPriceStrike, and the exception names
    // that id; tvUSG is never looked up.
    missingId: {
      id = R.id.btnRestore;
      RoboticButton btnRestore = ViewBindings.findChildViewById(rootView, id);
      if (btnRestore == null) {
        break missingId;
      }

      id = R.id.ivCancel;
      ImageView ivCancel = ViewBindings.findChildViewById(rootView, id);
      if (ivCancel == null) {
        break missingId;
      }

      // A cast of the root rather than a lookup, so it needs no null check and cannot be named in
      // the missing-id message.
      LinearLayout llPermissionLayout = (LinearLayout) rootView;

      id = R.id.priceLay;
      LinearLayout priceLay = ViewBindings.findChildViewById(rootView, id);
      if (priceLay == null) {
        break missingId;
      }

      id = R.id.tvPrice;
      RoboticMediumTextview tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.tvPriceStrike;
      RoboticMediumstrikethroughTextView tvPriceStrike = ViewBindings.findChildViewById(rootView, id);
      if (tvPriceStrike == null) {
        break missingId;
      }

      id = R.id.tvUSG;
      RoboticMediumTextview tvUSG = ViewBindings.findChildViewById(rootView, id);
      if (tvUSG == null) {
        break missingId;
      }

      return new FragmentRestoreSubscriptionBottomSheetBinding((LinearLayout) rootView, btnRestore,
          ivCancel, llPermissionLayout, priceLay, tvPrice, tvPriceStrike, tvUSG);
    }
    // Only reachable through a break, with id holding the first id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
