/*
 * Gives typed, non-null references to the views of the fragment_re_send_email layout, whose root
 * is a RelativeLayout. Either inflate overload builds the view tree and passes it to bind. bind
 * finds each required child by id and hands them to the private constructor. An instance keeps
 * only these final references and is not changed after construction.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.DMSansMediumTextview;
import co.quadano.sdk.utils.PoppinsMediumTextView;
import co.quadano.sdk.utils.RoboticButton;
import co.quadano.sdk.utils.RoboticMediumTextview;
import co.quadano.sdk.utils.RoboticTextview;

public final class FragmentReSendEmailBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RoboticButton btClose;

  @NonNull
  public final CardView dctCard;

  /**
   * Typed as RelativeLayout here. The cast in bind fails with ClassCastException if the layout's
   * headerView is a different class.
   */
  @NonNull
  public final RelativeLayout headerView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivdctCopy;

  @NonNull
  public final ImageView ivdctShare;

  @NonNull
  public final DMSansMediumTextview ivdctURL;

  @NonNull
  public final RoboticTextview tvDescription;

  @NonNull
  public final RoboticMediumTextview tvHeader;

  @NonNull
  public final PoppinsMediumTextView tvResendMail;

  @NonNull
  public final PoppinsMediumTextView tvTitle;

  /**
   * Stores references only, since bind, its sole caller, has already checked each one for null.
   */
  private FragmentReSendEmailBinding(@NonNull RelativeLayout rootView,
      @NonNull RoboticButton btClose, @NonNull CardView dctCard,
      @NonNull RelativeLayout headerView, @NonNull ImageView ivBack, @NonNull ImageView ivdctCopy,
      @NonNull ImageView ivdctShare, @NonNull DMSansMediumTextview ivdctURL,
      @NonNull RoboticTextview tvDescription, @NonNull RoboticMediumTextview tvHeader,
      @NonNull PoppinsMediumTextView tvResendMail, @NonNull PoppinsMediumTextView tvTitle) {
    this.rootView = rootView;
    this.btClose = btClose;
    this.dctCard = dctCard;
    this.headerView = headerView;
    this.ivBack = ivBack;
    this.ivdctCopy = ivdctCopy;
    this.ivdctShare = ivdctShare;
    this.ivdctURL = ivdctURL;
    this.tvDescription = tvDescription;
    this.tvHeader = tvHeader;
    this.tvResendMail = tvResendMail;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentReSendEmailBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent with no attachment, so the root's layout_ attributes get no
    // LayoutParams from a parent. The caller must add getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentReSendEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the layout root rather than parent. If
    // attaching is requested it is done next, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_re_send_email, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a RelativeLayout, or the cast in the constructor call fails with
   * ClassCastException after all lookups succeed. A missing child instead ends the lookups early.
   */
  @NonNull
  public static FragmentReSendEmailBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block so its id can be reported.
    int id;
    missingId: {
      id = R.id.btClose;
      RoboticButton btClose = ViewBindings.findChildViewById(rootView, id);
      if (btClose == null) {
        break missingId;
      }

      id = R.id.dctCard;
      CardView dctCard = ViewBindings.findChildViewById(rootView, id);
      if (dctCard == null) {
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

      id = R.id.ivdctCopy;
      ImageView ivdctCopy = ViewBindings.findChildViewById(rootView, id);
      if (ivdctCopy == null) {
        break missingId;
      }

      id = R.id.ivdctShare;
      ImageView ivdctShare = ViewBindings.findChildViewById(rootView, id);
      if (ivdctShare == null) {
        break missingId;
      }

      id = R.id.ivdctURL;
      DMSansMediumTextview ivdctURL = ViewBindings.findChildViewById(rootView, id);
      if (ivdctURL == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      RoboticTextview tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvHeader;
      RoboticMediumTextview tvHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvHeader == null) {
        break missingId;
      }

      id = R.id.tvResendMail;
      PoppinsMediumTextView tvResendMail = ViewBindings.findChildViewById(rootView, id);
      if (tvResendMail == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      PoppinsMediumTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Runs only when all the lookups above found their views, which makes every constructor
      // argument non-null.
      return new FragmentReSendEmailBinding((RelativeLayout) rootView, btClose, dctCard, headerView,
          ivBack, ivdctCopy, ivdctShare, ivdctURL, tvDescription, tvHeader, tvResendMail, tvTitle);
    }
    // Example: if every view up to tvResendMail is found but tvTitle is absent, id still holds
    // R.id.tvTitle at the break, so the thrown message names that entry. Only the first missing id
    // in lookup order is ever reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
