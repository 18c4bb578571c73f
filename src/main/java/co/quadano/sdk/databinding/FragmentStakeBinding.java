/*
 * Binds the fragment_stake layout to typed fields. inflate creates the tree and can attach it, and
 * bind resolves eleven children by id in a fixed order and builds the object through the private
 * constructor. mainLay is not a looked-up child but the LinearLayout root itself, so it and
 * getRoot() refer to one view. If any of the eleven is missing, bind throws a NullPointerException
 * carrying that child's resource name, and no binding is produced.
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

public final class FragmentStakeBinding implements ViewBinding {
  /**
   * Set from the view given to bind, cast to LinearLayout; mainLay holds the same reference.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText edtTxtGiant;

  @NonNull
  public final RelativeLayout headerView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivProviderLogo;

  @NonNull
  public final ImageView ivStakeInfo;

  /**
   * Same object as the root, not a separate child view.
   */
  @NonNull
  public final LinearLayout mainLay;

  @NonNull
  public final LinearLayout providerTab;

  @NonNull
  public final RecyclerView recyclerViewStake;

  @NonNull
  public final RoboticMediumTextview tvConfirm;

  @NonNull
  public final RoboticMediumTextview tvNoData;

  @NonNull
  public final RoboticMediumTextview tvProviderName;

  @NonNull
  public final RoboticMediumTextview tvTitle;

  /**
   * Only bind calls this, after every lookup has returned a view.
   */
  private FragmentStakeBinding(@NonNull LinearLayout rootView, @NonNull EditText edtTxtGiant,
      @NonNull RelativeLayout headerView, @NonNull ImageView ivBack,
      @NonNull ImageView ivProviderLogo, @NonNull ImageView ivStakeInfo,
      @NonNull LinearLayout mainLay, @NonNull LinearLayout providerTab,
      @NonNull RecyclerView recyclerViewStake, @NonNull RoboticMediumTextview tvConfirm,
      @NonNull RoboticMediumTextview tvNoData, @NonNull RoboticMediumTextview tvProviderName,
      @NonNull RoboticMediumTextview tvTitle) {
    this.rootView = rootView;
    this.edtTxtGiant = edtTxtGiant;
    this.headerView = headerView;
    this.ivBack = ivBack;
    this.ivProviderLogo = ivProviderLogo;
    this.ivStakeInfo = ivStakeInfo;
    this.mainLay = mainLay;
    this.providerTab = providerTab;
    this.recyclerViewStake = recyclerViewStake;
    this.tvConfirm = tvConfirm;
    this.tvNoData = tvNoData;
    this.tvProviderName = tvProviderName;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStakeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching; the caller must place getRoot() into a container
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStakeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so the View passed to bind is the layout root; attaching is
    // done afterwards with addView. parent is dereferenced only when attachToParent is true, and
    // then it must not be null.
    View root = inflater.inflate(R.layout.fragment_stake, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStakeBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // id is overwritten before each lookup, so a break leaves it naming the view that returned
    // null. For instance, a missing ivBack exits with id equal to R.id.ivBack after edtTxtGiant
    // and headerView were already found.
    missingId: {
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

      id = R.id.ivStakeInfo;
      ImageView ivStakeInfo = ViewBindings.findChildViewById(rootView, id);
      if (ivStakeInfo == null) {
        break missingId;
      }

      // No lookup and no id update happen here: the root view is reused directly. A cast cannot
      // return null, so this step never triggers the break, and a root of another type throws
      // ClassCastException instead.
      LinearLayout mainLay = (LinearLayout) rootView;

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

      // The root is cast again for the rootView field; both casts yield the same reference as
      // mainLay.
      return new FragmentStakeBinding((LinearLayout) rootView, edtTxtGiant, headerView, ivBack,
          ivProviderLogo, ivStakeInfo, mainLay, providerTab, recyclerViewStake, tvConfirm, tvNoData,
          tvProviderName, tvTitle);
    }
    // Maps the id held at break time to its package:id/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
