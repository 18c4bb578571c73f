/*
 * Binds the fragment_un_stake layout to typed fields; the layout holds two RecyclerViews, a
 * ShimmerFrameLayout and several RoboticMediumTextview labels. inflate produces the tree and can
 * attach it to a parent. bind then resolves fifteen children by id in a fixed order and builds the
 * binding through the private constructor. mainLay is not searched for: it is the RelativeLayout
 * root, so it and getRoot() share one reference. A missing child aborts bind with a
 * NullPointerException naming the first id not found.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.RoboticMediumTextview;

import com.facebook.shimmer.ShimmerFrameLayout;

public final class FragmentUnStakeBinding implements ViewBinding {
  /**
   * The RelativeLayout root; bind casts the incoming view to this type, and getRoot returns that
   * same view.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout countryTab;

  @NonNull
  public final EditText edtTxtGiant;

  @NonNull
  public final RelativeLayout headerView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivProviderLogo;

  @NonNull
  public final ImageView ivUnStakeInfo;

  /**
   * Alias of rootView, set from the same cast root rather than from a child lookup.
   */
  @NonNull
  public final RelativeLayout mainLay;

  @NonNull
  public final LinearLayout providerTab;

  @NonNull
  public final RecyclerView recyclerViewStake;

  /**
   * Distinct from recyclerViewStake; each is resolved from its own id, and both must be present.
   */
  @NonNull
  public final RecyclerView recyclerViewUnStake;

  /**
   * A Facebook Shimmer container; it is required like every other child, so a layout without
   * shimmerUnStake cannot be bound.
   */
  @NonNull
  public final ShimmerFrameLayout shimmerUnStake;

  @NonNull
  public final RoboticMediumTextview tvConfirm;

  @NonNull
  public final RoboticMediumTextview tvNoData;

  @NonNull
  public final RoboticMediumTextview tvNoUnStakeHistory;

  @NonNull
  public final RoboticMediumTextview tvProviderName;

  @NonNull
  public final RoboticMediumTextview tvTitle;

  /**
   * Called only from bind once all fifteen lookups have returned views; it just stores them.
   */
  private FragmentUnStakeBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout countryTab, @NonNull EditText edtTxtGiant,
      @NonNull RelativeLayout headerView, @NonNull ImageView ivBack,
      @NonNull ImageView ivProviderLogo, @NonNull ImageView ivUnStakeInfo,
      @NonNull RelativeLayout mainLay, @NonNull LinearLayout providerTab,
      @NonNull RecyclerView recyclerViewStake, @NonNull RecyclerView recyclerViewUnStake,
      @NonNull ShimmerFrameLayout shimmerUnStake, @NonNull RoboticMediumTextview tvConfirm,
      @NonNull RoboticMediumTextview tvNoData, @NonNull RoboticMediumTextview tvNoUnStakeHistory,
      @NonNull RoboticMediumTextview tvProviderName, @NonNull RoboticMediumTextview tvTitle) {
    this.rootView = rootView;
    this.countryTab = countryTab;
    this.edtTxtGiant = edtTxtGiant;
    this.headerView = headerView;
    this.ivBack = ivBack;
    this.ivProviderLogo = ivProviderLogo;
    this.ivUnStakeInfo = ivUnStakeInfo;
    this.mainLay = mainLay;
    this.providerTab = providerTab;
    this.recyclerViewStake = recyclerViewStake;
    this.recyclerViewUnStake = recyclerViewUnStake;
    this.shimmerUnStake = shimmerUnStake;
    this.tvConfirm = tvConfirm;
    this.tvNoData = tvNoData;
    this.tvNoUnStakeHistory = tvNoUnStakeHistory;
    this.tvProviderName = tvProviderName;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUnStakeBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating without a parent; the root's layout_ attributes have no parent to be
    // resolved against until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUnStakeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is deferred to addView so that bind receives the layout root rather than the
    // parent. If attachToParent is true, a null parent makes addView throw a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_un_stake, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUnStakeBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Each id assignment comes before its lookup, so on break id identifies the view that was not
    // found. Example: with countryTab through ivUnStakeInfo present and providerTab missing, the
    // root cast has already run and the break leaves id at R.id.providerTab.
    missingId: {
      id = R.id.countryTab;
      LinearLayout countryTab = ViewBindings.findChildViewById(rootView, id);
      if (countryTab == null) {
        break missingId;
      }

      id = R.id.edtTxtGiant;
      EditText edtTxtGiant = ViewBindings.findChildViewById(rootView, id);
      if (edtTxtGiant == null) {
        break missingId;
      }

      id = R.id.headerView;
      RelativeLayout headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivProviderLogo;
      ImageView ivProviderLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivProviderLogo == null) {
        break missingId;
      }

      id = R.id.ivUnStakeInfo;
      ImageView ivUnStakeInfo = ViewBindings.findChildViewById(rootView, id);
      if (ivUnStakeInfo == null) {
        break missingId;
      }

      // The root is taken as mainLay without updating id; a cast never yields null, so only the
      // fifteen id lookups can cause the break.
      RelativeLayout mainLay = (RelativeLayout) rootView;

      id = R.id.providerTab;
      LinearLayout providerTab = ViewBindings.findChildViewById(rootView, id);
      if (providerTab == null) {
        break missingId;
      }

      id = R.id.recyclerViewStake;
      RecyclerView recyclerViewStake = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewStake == null) {
        break missingId;
      }

      id = R.id.recyclerViewUnStake;
      RecyclerView recyclerViewUnStake = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewUnStake == null) {
        break missingId;
      }

      id = R.id.shimmerUnStake;
      ShimmerFrameLayout shimmerUnStake = ViewBindings.findChildViewById(rootView, id);
      if (shimmerUnStake == null) {
        break missingId;
      }

      id = R.id.tvConfirm;
      RoboticMediumTextview tvConfirm = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirm == null) {
        break missingId;
      }

      id = R.id.tvNoData;
      RoboticMediumTextview tvNoData = ViewBindings.findChildViewById(rootView, id);
      if (tvNoData == null) {
        break missingId;
      }

      id = R.id.tvNoUnStakeHistory;
      RoboticMediumTextview tvNoUnStakeHistory = ViewBindings.findChildViewById(rootView, id);
      if (tvNoUnStakeHistory == null) {
        break missingId;
      }

      id = R.id.tvProviderName;
      RoboticMediumTextview tvProviderName = ViewBindings.findChildViewById(rootView, id);
      if (tvProviderName == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      RoboticMediumTextview tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // rootView is cast once more for its field, giving the same RelativeLayout as mainLay.
      return new FragmentUnStakeBinding((RelativeLayout) rootView, countryTab, edtTxtGiant,
          headerView, ivBack, ivProviderLogo, ivUnStakeInfo, mainLay, providerTab,
          recyclerViewStake, recyclerViewUnStake, shimmerUnStake, tvConfirm, tvNoData,
          tvNoUnStakeHistory, tvProviderName, tvTitle);
    }
    // getResourceName turns the id into its package:id/entry form, so the message names, for
    // instance, id/providerTab.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
