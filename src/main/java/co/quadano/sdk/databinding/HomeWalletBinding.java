/*
 * Turns the home_wallet layout into an object with ten typed descendants, including a TabLayout
 * and a ViewPager2, under a ConstraintLayout root. inflate creates the tree and passes it to bind.
 * bind looks up each descendant in a fixed order and builds the binding only if all are present;
 * otherwise it throws NullPointerException naming the missing id. The binding holds final
 * references only. It does not link tabs to viewPager and sets no content on any view.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.RoboticMediumTextview;
import co.quadano.sdk.utils.RoboticTextview;

import com.google.android.material.tabs.TabLayout;

public final class HomeWalletBinding implements ViewBinding {
  /**
   * getRoot returns this as a ConstraintLayout, narrowing ViewBinding's View return type so
   * callers need no cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RoboticMediumTextview availableBalance;

  @NonNull
  public final RelativeLayout availableCreditLay;

  @NonNull
  public final LinearLayout endLay;

  @NonNull
  public final ImageView ivAnnouncement;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final LinearLayout paymentOptions;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final RoboticTextview tvMyWallet;

  @NonNull
  public final ViewPager2 viewPager;

  @NonNull
  public final FrameLayout walletFrame;

  /**
   * Private. bind is the only caller and has already rejected every null view before calling it.
   */
  private HomeWalletBinding(@NonNull ConstraintLayout rootView,
      @NonNull RoboticMediumTextview availableBalance,
      @NonNull RelativeLayout availableCreditLay, @NonNull LinearLayout endLay,
      @NonNull ImageView ivAnnouncement, @NonNull ImageView ivBack,
      @NonNull LinearLayout paymentOptions, @NonNull TabLayout tabs,
      @NonNull RoboticTextview tvMyWallet, @NonNull ViewPager2 viewPager,
      @NonNull FrameLayout walletFrame) {
    this.rootView = rootView;
    this.availableBalance = availableBalance;
    this.availableCreditLay = availableCreditLay;
    this.endLay = endLay;
    this.ivAnnouncement = ivAnnouncement;
    this.ivBack = ivBack;
    this.paymentOptions = paymentOptions;
    this.tabs = tabs;
    this.tvMyWallet = tvMyWallet;
    this.viewPager = viewPager;
    this.walletFrame = walletFrame;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeWalletBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root is not attached and gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeWalletBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the layout's own root, not the parent. The
    // parent only supplies layout params.
    View root = inflater.inflate(R.layout.home_wallet, parent, false);
    if (attachToParent) {
      // Precondition: parent must be non-null whenever attachToParent is true, or this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeWalletBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before searching and breaks on the first null, so the error names the
    // earliest missing view in this order. For example, if both ivAnnouncement and wallet_frame
    // are missing, the message names ivAnnouncement and wallet_frame is never searched.
    missingId: {
      id = R.id.availableBalance;
      RoboticMediumTextview availableBalance = ViewBindings.findChildViewById(rootView, id);
      if (availableBalance == null) {
        break missingId;
      }

      id = R.id.available_credit_lay;
      RelativeLayout availableCreditLay = ViewBindings.findChildViewById(rootView, id);
      if (availableCreditLay == null) {
        break missingId;
      }

      id = R.id.end_lay;
      LinearLayout endLay = ViewBindings.findChildViewById(rootView, id);
      if (endLay == null) {
        break missingId;
      }

      id = R.id.ivAnnouncement;
      ImageView ivAnnouncement = ViewBindings.findChildViewById(rootView, id);
      if (ivAnnouncement == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.payment_options;
      LinearLayout paymentOptions = ViewBindings.findChildViewById(rootView, id);
      if (paymentOptions == null) {
        break missingId;
      }

      id = R.id.tabs;
      // findChildViewById casts its result unchecked. If the layout declares a different view
      // class under this id, ClassCastException is thrown at this assignment instead of the
      // missing-view error.
      TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.tvMyWallet;
      RoboticTextview tvMyWallet = ViewBindings.findChildViewById(rootView, id);
      if (tvMyWallet == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.wallet_frame;
      FrameLayout walletFrame = ViewBindings.findChildViewById(rootView, id);
      if (walletFrame == null) {
        break missingId;
      }

      // The root is not looked up by id, only cast. The layout's top-level view must be a
      // ConstraintLayout, or this throws ClassCastException.
      return new HomeWalletBinding((ConstraintLayout) rootView, availableBalance,
          availableCreditLay, endLay, ivAnnouncement, ivBack, paymentOptions, tabs,
          tvMyWallet, viewPager, walletFrame);
    }
    // Reached only through a break, so id is the view that was not found. getResourceName makes it
    // readable in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
