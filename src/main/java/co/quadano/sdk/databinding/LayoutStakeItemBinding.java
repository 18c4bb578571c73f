/*
 * Holds typed references to the views of layout_stake_item, whose root is a LinearLayout, with two
 * images, four text views and a divider view. inflate always inflates detached, optionally adds
 * the root to the parent, and passes it to bind. bind looks up all seven children in a fixed order
 * and throws a NullPointerException naming the first missing id. Otherwise it builds an immutable
 * binding through the private constructor.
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
import co.quadano.sdk.utils.DMSansMediumTextview;

public final class LayoutStakeItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivProvider;

  @NonNull
  public final ImageView ivStatus;

  @NonNull
  public final DMSansMediumTextview tvAmount;

  @NonNull
  public final DMSansMediumTextview tvDate;

  @NonNull
  public final DMSansMediumTextview tvProviderName;

  @NonNull
  public final DMSansMediumTextview tvStakeStatus;

  /**
   * Typed only as View, so any view class under this id satisfies the lookup.
   */
  @NonNull
  public final View viewLine;

  private LayoutStakeItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivProvider,
      @NonNull ImageView ivStatus, @NonNull DMSansMediumTextview tvAmount,
      @NonNull DMSansMediumTextview tvDate, @NonNull DMSansMediumTextview tvProviderName,
      @NonNull DMSansMediumTextview tvStakeStatus, @NonNull View viewLine) {
    this.rootView = rootView;
    this.ivProvider = ivProvider;
    this.ivStatus = ivStatus;
    this.tvAmount = tvAmount;
    this.tvDate = tvDate;
    this.tvProviderName = tvProviderName;
    this.tvStakeStatus = tvStakeStatus;
    this.viewLine = viewLine;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutStakeItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and false attach return a detached root with no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutStakeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the return value the LinearLayout root so bind can cast it.
    View root = inflater.inflate(R.layout.layout_stake_item, parent, false);
    // Precondition: parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutStakeItemBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    // Checks run in field order; when several views are missing, only the first one found absent
    // is reported.
    missingId: {
      id = R.id.ivProvider;
      ImageView ivProvider = ViewBindings.findChildViewById(rootView, id);
      if (ivProvider == null) {
        break missingId;
      }

      id = R.id.ivStatus;
      ImageView ivStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivStatus == null) {
        break missingId;
      }

      id = R.id.tvAmount;
      DMSansMediumTextview tvAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvAmount == null) {
        break missingId;
      }

      id = R.id.tvDate;
      DMSansMediumTextview tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvProviderName;
      DMSansMediumTextview tvProviderName = ViewBindings.findChildViewById(rootView, id);
      if (tvProviderName == null) {
        break missingId;
      }

      id = R.id.tvStakeStatus;
      DMSansMediumTextview tvStakeStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStakeStatus == null) {
        break missingId;
      }

      id = R.id.viewLine;
      View viewLine = ViewBindings.findChildViewById(rootView, id);
      if (viewLine == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeed; a root that is not a LinearLayout throws a
      // ClassCastException here.
      return new LayoutStakeItemBinding((LinearLayout) rootView, ivProvider, ivStatus, tvAmount,
          tvDate, tvProviderName, tvStakeStatus, viewLine);
    }
    // getResourceName turns the last assigned id, the failed one, into a readable name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
