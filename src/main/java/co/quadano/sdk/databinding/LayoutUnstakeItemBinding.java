/*
 * View binding for an unstake list card with a CardView root. bind looks up six child views in a
 * fixed order: cancel button, provider icon, provider name, amount, date and remaining days. It
 * builds the binding only when all six are found. The inflate overloads inflate the layout and
 * delegate to bind, and callers then reach the children through the public final fields.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.DMSansMediumTextview;
import co.quadano.sdk.utils.RoboticMediumTextview;
import co.quadano.sdk.utils.RoboticTextview;

public final class LayoutUnstakeItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final RoboticTextview btnUnStakeCancel;

  @NonNull
  public final ImageView ivProvider;

  @NonNull
  public final DMSansMediumTextview tvProviderName;

  @NonNull
  public final RoboticMediumTextview tvUnStakeAmount;

  @NonNull
  public final RoboticTextview tvUnStakeDate;

  @NonNull
  public final RoboticTextview tvUnStakeRemainingDays;

  /**
   * Private, because instances come only from bind, which guarantees every argument is non-null.
   */
  private LayoutUnstakeItemBinding(@NonNull CardView rootView,
      @NonNull RoboticTextview btnUnStakeCancel, @NonNull ImageView ivProvider,
      @NonNull DMSansMediumTextview tvProviderName,
      @NonNull RoboticMediumTextview tvUnStakeAmount, @NonNull RoboticTextview tvUnStakeDate,
      @NonNull RoboticTextview tvUnStakeRemainingDays) {
    this.rootView = rootView;
    this.btnUnStakeCancel = btnUnStakeCancel;
    this.ivProvider = ivProvider;
    this.tvProviderName = tvProviderName;
    this.tvUnStakeAmount = tvUnStakeAmount;
    this.tvUnStakeDate = tvUnStakeDate;
    this.tvUnStakeRemainingDays = tvUnStakeRemainingDays;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutUnstakeItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutUnstakeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false keeps the parent's layout params without adding the
    // view. The manual addView that follows needs a non-null parent whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.layout_unstake_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutUnstakeItemBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so when a break leaves the block it names the first
    // view not found. For example, it names tvUnStakeDate if the first four were present.
    missingId: {
      id = R.id.btnUnStakeCancel;
      RoboticTextview btnUnStakeCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnUnStakeCancel == null) {
        break missingId;
      }

      id = R.id.ivProvider;
      // ImageView is the declared type, so a view with this id of an incompatible class fails at
      // this assignment.
      ImageView ivProvider = ViewBindings.findChildViewById(rootView, id);
      if (ivProvider == null) {
        break missingId;
      }

      id = R.id.tvProviderName;
      DMSansMediumTextview tvProviderName = ViewBindings.findChildViewById(rootView, id);
      if (tvProviderName == null) {
        break missingId;
      }

      id = R.id.tvUnStakeAmount;
      RoboticMediumTextview tvUnStakeAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvUnStakeAmount == null) {
        break missingId;
      }

      id = R.id.tvUnStakeDate;
      RoboticTextview tvUnStakeDate = ViewBindings.findChildViewById(rootView, id);
      if (tvUnStakeDate == null) {
        break missingId;
      }

      id = R.id.tvUnStakeRemainingDays;
      RoboticTextview tvUnStakeRemainingDays = ViewBindings.findChildViewById(rootView, id);
      if (tvUnStakeRemainingDays == null) {
        break missingId;
      }

      // The cast to CardView means the layout's root must be a card, or this throws
      // ClassCastException.
      return new LayoutUnstakeItemBinding((CardView) rootView, btnUnStakeCancel, ivProvider,
          tvProviderName, tvUnStakeAmount, tvUnStakeDate, tvUnStakeRemainingDays);
    }
    // getResourceName turns the integer id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
