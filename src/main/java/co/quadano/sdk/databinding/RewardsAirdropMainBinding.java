/*
 * Base type for the data-binding class of the rewards airdrop screen. It declares thirteen
 * non-null view fields, including the header, banner texts, level tag, tabs and a ViewPager2,
 * which a subclass fills in through the protected constructor. The static inflate and bind methods
 * do no view lookups themselves. They hand the layout ID rewards_airdrop_main and a binding
 * component to the ViewDataBinding helpers, which return the concrete binding the library
 * associates with that layout. The overloads without a component pass DataBindingUtil's default
 * component, and those that take a component are marked deprecated.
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
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.RoboticMediumTextview;
import co.quadano.sdk.utils.RoboticTextview;

import com.google.android.material.tabs.TabLayout;

public abstract class RewardsAirdropMainBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout actionView;

  @NonNull
  public final CardView bannerView;

  @NonNull
  public final RelativeLayout headerLay;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final LinearLayout paymentOptions;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final RoboticTextview tvAirDropMessage;

  @NonNull
  public final RoboticMediumTextview tvBannerMessage;

  @NonNull
  public final RoboticMediumTextview tvLevel;

  @NonNull
  public final RoboticMediumTextview tvQuesReward;

  @NonNull
  public final RoboticMediumTextview tvQuestEndTime;

  @NonNull
  public final ImageView userLevelTag;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * _bindingComponent, _root and _localFieldCount go to ViewDataBinding unchanged; each view
   * argument is stored directly, with no null checks.
   */
  protected RewardsAirdropMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout actionView, CardView bannerView, RelativeLayout headerLay, ImageView ivBack,
      LinearLayout paymentOptions, TabLayout tabs, RoboticTextview tvAirDropMessage,
      RoboticMediumTextview tvBannerMessage, RoboticMediumTextview tvLevel,
      RoboticMediumTextview tvQuesReward, RoboticMediumTextview tvQuestEndTime,
      ImageView userLevelTag, ViewPager2 viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionView = actionView;
    this.bannerView = bannerView;
    this.headerLay = headerLay;
    this.ivBack = ivBack;
    this.paymentOptions = paymentOptions;
    this.tabs = tabs;
    this.tvAirDropMessage = tvAirDropMessage;
    this.tvBannerMessage = tvBannerMessage;
    this.tvLevel = tvLevel;
    this.tvQuesReward = tvQuesReward;
    this.tvQuestEndTime = tvQuestEndTime;
    this.userLevelTag = userLevelTag;
    this.viewPager = viewPager;
  }

  @NonNull
  public static RewardsAirdropMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Same as the four-argument overload, using the app-wide default component set through
    // DataBindingUtil, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RewardsAirdropMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates rewards_airdrop_main, attaching to root only when attachToRoot is
    // true, and returns the binding for the result, typed here as this class.
    return ViewDataBinding.<RewardsAirdropMainBinding>inflateInternal(inflater, R.layout.rewards_airdrop_main, root, attachToRoot, component);
  }

  @NonNull
  public static RewardsAirdropMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Parentless inflation with the default component; the caller attaches the returned binding's
    // root itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RewardsAirdropMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Equivalent to the three-argument form with a null parent and attachToRoot false.
    return ViewDataBinding.<RewardsAirdropMainBinding>inflateInternal(inflater, R.layout.rewards_airdrop_main, null, false, component);
  }

  public static RewardsAirdropMainBinding bind(@NonNull View view) {
    // Binds an already inflated rewards_airdrop_main view tree using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RewardsAirdropMainBinding bind(@NonNull View view, @Nullable Object component) {
    // ViewDataBinding.bind resolves a binding for the given view and layout ID; the cast assumes
    // the result belongs to this class.
    return (RewardsAirdropMainBinding)bind(component, view, R.layout.rewards_airdrop_main);
  }
}
