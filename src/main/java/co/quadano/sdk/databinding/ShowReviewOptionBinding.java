/*
 * Gives typed access to the show_review_option layout: an arrow icon and four RelativeLayout rows
 * named iapPay, later, never and rateNow under a LinearLayout root. inflate builds the tree and
 * passes it to bind. bind looks up the five ids in a fixed order and either returns a binding with
 * every field set or throws on the first id it can't find.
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

public final class ShowReviewOptionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView iapArrow;

  @NonNull
  public final RelativeLayout iapPay;

  @NonNull
  public final RelativeLayout later;

  @NonNull
  public final RelativeLayout never;

  @NonNull
  public final RelativeLayout rateNow;

  private ShowReviewOptionBinding(@NonNull LinearLayout rootView, @NonNull ImageView iapArrow,
      @NonNull RelativeLayout iapPay, @NonNull RelativeLayout later, @NonNull RelativeLayout never,
      @NonNull RelativeLayout rateNow) {
    this.rootView = rootView;
    this.iapArrow = iapArrow;
    this.iapPay = iapPay;
    this.later = later;
    this.never = never;
    this.rateNow = rateNow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShowReviewOptionBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout params declared on the root are not applied until the caller
    // attaches it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShowReviewOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while attaching false lets the root take the parent's layout params, and
    // inflate still returns the root itself rather than the parent.
    View root = inflater.inflate(R.layout.show_review_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShowReviewOptionBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the exception.
    int id;
    missingId: {
      id = R.id.iap_arrow;
      ImageView iapArrow = ViewBindings.findChildViewById(rootView, id);
      if (iapArrow == null) {
        break missingId;
      }

      id = R.id.iap_pay;
      RelativeLayout iapPay = ViewBindings.findChildViewById(rootView, id);
      if (iapPay == null) {
        break missingId;
      }

      id = R.id.later;
      RelativeLayout later = ViewBindings.findChildViewById(rootView, id);
      if (later == null) {
        break missingId;
      }

      id = R.id.never;
      RelativeLayout never = ViewBindings.findChildViewById(rootView, id);
      if (never == null) {
        break missingId;
      }

      id = R.id.rate_now;
      RelativeLayout rateNow = ViewBindings.findChildViewById(rootView, id);
      if (rateNow == null) {
        break missingId;
      }

      // Every local is non-null at this point, since each null led to a break; the cast requires
      // the root to be a LinearLayout.
      return new ShowReviewOptionBinding((LinearLayout) rootView, iapArrow, iapPay, later, never,
          rateNow);
    }
    // id still holds the last id tried, which is the missing one; if later is absent, for example,
    // never and rate_now are never searched for.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
