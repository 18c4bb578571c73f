/*
 * Binds a bottom-sheet layout whose root is a LinearLayout, giving typed access to a button, an
 * image view, a row layout and three text views. inflate creates the tree and calls bind, which
 * looks up each child by id. If a child is absent, bind throws a NullPointerException naming the
 * first absent id, so a built instance never holds a null field. llPermissionLayout is not looked
 * up but taken from the root itself, so it and getRoot() return the same object.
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

public final class FragmentCancelSubscriptionBottomSheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RoboticButton btnCancel;

  @NonNull
  public final ImageView ivCancel;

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

  /**
   * Private; bind is the only caller and has already null-checked every argument.
   */
  private FragmentCancelSubscriptionBottomSheetBinding(@NonNull LinearLayout rootView,
      @NonNull RoboticButton btnCancel, @NonNull ImageView ivCancel,
      @NonNull LinearLayout llPermissionLayout, @NonNull LinearLayout priceLay,
      @NonNull RoboticMediumTextview tvPrice,
      @NonNull RoboticMediumstrikethroughTextView tvPriceStrike,
      @NonNull RoboticMediumTextview tvUSG) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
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
  public static FragmentCancelSubscriptionBottomSheetBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCancelSubscriptionBottomSheetBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the layout params here; attaching is the separate step below, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_cancel_subscription_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout. A root of another type throws ClassCastException at the
   * llPermissionLayout step, which comes after btnCancel and ivCancel are checked.
   */
  @NonNull
  public static FragmentCancelSubscriptionBottomSheetBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id still held in "id".
    int id;
    missingId: {
      id = R.id.btnCancel;
      RoboticButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.ivCancel;
      ImageView ivCancel = ViewBindings.findChildViewById(rootView, id);
      if (ivCancel == null) {
        break missingId;
      }

      // No id lookup or null check here, so this step can never trigger the missing-view
      // exception; the field simply aliases the root.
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
      // The assignment infers this text view type, so a view with this id but a different class
      // throws ClassCastException rather than breaking out.
      RoboticMediumstrikethroughTextView tvPriceStrike = ViewBindings.findChildViewById(rootView, id);
      if (tvPriceStrike == null) {
        break missingId;
      }

      id = R.id.tvUSG;
      RoboticMediumTextview tvUSG = ViewBindings.findChildViewById(rootView, id);
      if (tvUSG == null) {
        break missingId;
      }

      return new FragmentCancelSubscriptionBottomSheetBinding((LinearLayout) rootView, btnCancel,
          ivCancel, llPermissionLayout, priceLay, tvPrice, tvPriceStrike, tvUSG);
    }
    // Only reached through a break; id still holds the view that was not found, and it is turned
    // into a readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
