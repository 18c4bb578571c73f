/*
 * Holds typed references to the views of one inflated fragment layout, so callers reach them
 * without repeated lookups. Both inflate overloads build the view tree and hand it to bind. bind
 * looks up twelve child views by id in a fixed order, then passes them with the root to the
 * private constructor. If any id is absent, bind throws a NullPointerException naming it, so every
 * public field is non-null once an instance exists. The fields are final and set once, so the
 * binding always points at the views it was built from.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.DMSansMediumTextview;
import co.quadano.sdk.utils.RoboticButton;
import co.quadano.sdk.utils.RoboticMediumTextview;

public final class FragmentActivate4GLTEeSIMBinding implements ViewBinding {
  /**
   * The same object bind received, cast to RelativeLayout and exposed only through getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RoboticButton btnDownloadQR;

  @NonNull
  public final CardView dctCard;

  @NonNull
  public final ProgressBar downloadProgress;

  @NonNull
  public final RelativeLayout headerView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivCopyGuide;

  @NonNull
  public final ImageView ivCopyLink;

  @NonNull
  public final ImageView ivQRCode;

  @NonNull
  public final ImageView ivShareGuide;

  @NonNull
  public final ImageView ivShareLink;

  @NonNull
  public final RoboticMediumTextview tvHeader;

  @NonNull
  public final DMSansMediumTextview tvdctURL;

  private FragmentActivate4GLTEeSIMBinding(@NonNull RelativeLayout rootView,
      @NonNull RoboticButton btnDownloadQR, @NonNull CardView dctCard,
      @NonNull ProgressBar downloadProgress, @NonNull RelativeLayout headerView,
      @NonNull ImageView ivBack, @NonNull ImageView ivCopyGuide, @NonNull ImageView ivCopyLink,
      @NonNull ImageView ivQRCode, @NonNull ImageView ivShareGuide, @NonNull ImageView ivShareLink,
      @NonNull RoboticMediumTextview tvHeader, @NonNull DMSansMediumTextview tvdctURL) {
    this.rootView = rootView;
    this.btnDownloadQR = btnDownloadQR;
    this.dctCard = dctCard;
    this.downloadProgress = downloadProgress;
    this.headerView = headerView;
    this.ivBack = ivBack;
    this.ivCopyGuide = ivCopyGuide;
    this.ivCopyLink = ivCopyLink;
    this.ivQRCode = ivQRCode;
    this.ivShareGuide = ivShareGuide;
    this.ivShareLink = ivShareLink;
    this.tvHeader = tvHeader;
    this.tvdctURL = tvdctURL;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and attaches nothing, so the caller must add getRoot() to a container
   * itself.
   */
  @NonNull
  public static FragmentActivate4GLTEeSIMBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentActivate4GLTEeSIMBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params that suit the
    // parent. It still returns the layout's own root rather than the parent, so bind always gets
    // the view tree it expects.
    View root = inflater.inflate(R.layout.fragment_activate4_g_l_t_ee_s_i_m, parent, false);
    // With attachToParent true the parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts a view tree from any source, such as one inflated elsewhere. rootView must be a
   * RelativeLayout, or the cast on return throws ClassCastException.
   */
  @NonNull
  public static FragmentActivate4GLTEeSIMBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id still held in "id".
    int id;
    missingId: {
      // Checks run in this fixed order, so when several views are missing only the first is
      // reported: with both btnDownloadQR and tvdctURL absent, the message names btnDownloadQR.
      id = R.id.btnDownloadQR;
      // The result type is inferred from the variable, so a view with this id but an unrelated
      // class throws ClassCastException instead of breaking out as missing.
      RoboticButton btnDownloadQR = ViewBindings.findChildViewById(rootView, id);
      if (btnDownloadQR == null) {
        break missingId;
      }

      id = R.id.dctCard;
      CardView dctCard = ViewBindings.findChildViewById(rootView, id);
      if (dctCard == null) {
        break missingId;
      }

      id = R.id.downloadProgress;
      ProgressBar downloadProgress = ViewBindings.findChildViewById(rootView, id);
      if (downloadProgress == null) {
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

      id = R.id.ivCopyGuide;
      ImageView ivCopyGuide = ViewBindings.findChildViewById(rootView, id);
      if (ivCopyGuide == null) {
        break missingId;
      }

      id = R.id.ivCopyLink;
      ImageView ivCopyLink = ViewBindings.findChildViewById(rootView, id);
      if (ivCopyLink == null) {
        break missingId;
      }

      id = R.id.ivQRCode;
      ImageView ivQRCode = ViewBindings.findChildViewById(rootView, id);
      if (ivQRCode == null) {
        break missingId;
      }

      id = R.id.ivShareGuide;
      ImageView ivShareGuide = ViewBindings.findChildViewById(rootView, id);
      if (ivShareGuide == null) {
        break missingId;
      }

      id = R.id.ivShareLink;
      ImageView ivShareLink = ViewBindings.findChildViewById(rootView, id);
      if (ivShareLink == null) {
        break missingId;
      }

      id = R.id.tvHeader;
      RoboticMediumTextview tvHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvHeader == null) {
        break missingId;
      }

      id = R.id.tvdctURL;
      DMSansMediumTextview tvdctURL = ViewBindings.findChildViewById(rootView, id);
      if (tvdctURL == null) {
        break missingId;
      }

      return new FragmentActivate4GLTEeSIMBinding((RelativeLayout) rootView, btnDownloadQR, dctCard,
          downloadProgress, headerView, ivBack, ivCopyGuide, ivCopyLink, ivQRCode, ivShareGuide,
          ivShareLink, tvHeader, tvdctURL);
    }
    // Reached only through a break; getResourceName turns the held id into its package:type/entry
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
