/*
 * Keeps typed references to the six views of one provider list item: a logo, a name, three values
 * and a divider line. inflate creates R.layout.layout_my_provider_item and hands the root to bind,
 * and bind finds each child by id, throwing if one is missing. bind can also be called on a view
 * that is already inflated.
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
import co.quadano.sdk.utils.DMSansBoldTextview;
import co.quadano.sdk.utils.DMSansMediumTextview;

public final class LayoutMyProviderItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivProviderLogo;

  @NonNull
  public final DMSansMediumTextview tvEarned;

  @NonNull
  public final DMSansMediumTextview tvPoolSize;

  @NonNull
  public final DMSansBoldTextview tvProviderName;

  @NonNull
  public final DMSansMediumTextview tvYourStake;

  @NonNull
  public final View viewLine;

  /**
   * Called only from bind, once all six lookups are non-null.
   */
  private LayoutMyProviderItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivProviderLogo, @NonNull DMSansMediumTextview tvEarned,
      @NonNull DMSansMediumTextview tvPoolSize, @NonNull DMSansBoldTextview tvProviderName,
      @NonNull DMSansMediumTextview tvYourStake, @NonNull View viewLine) {
    this.rootView = rootView;
    this.ivProviderLogo = ivProviderLogo;
    this.tvEarned = tvEarned;
    this.tvPoolSize = tvPoolSize;
    this.tvProviderName = tvProviderName;
    this.tvYourStake = tvYourStake;
    this.viewLine = viewLine;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMyProviderItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMyProviderItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false lets the inflater build layout params for the
    // root; addView then attaches it only on request, and it needs a non-null parent in that case.
    View root = inflater.inflate(R.layout.layout_my_provider_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a LinearLayout, because the constructor call casts it; a view of any other
   * class throws ClassCastException.
   */
  @NonNull
  public static LayoutMyProviderItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which is then reported.
    int id;
    // Lookups stop at the first missing view; for example, if tvPoolSize is absent, id still holds
    // R.id.tvPoolSize when the block is left, and that name is reported.
    missingId: {
      id = R.id.ivProviderLogo;
      ImageView ivProviderLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivProviderLogo == null) {
        break missingId;
      }

      id = R.id.tvEarned;
      DMSansMediumTextview tvEarned = ViewBindings.findChildViewById(rootView, id);
      if (tvEarned == null) {
        break missingId;
      }

      id = R.id.tvPoolSize;
      DMSansMediumTextview tvPoolSize = ViewBindings.findChildViewById(rootView, id);
      if (tvPoolSize == null) {
        break missingId;
      }

      id = R.id.tvProviderName;
      DMSansBoldTextview tvProviderName = ViewBindings.findChildViewById(rootView, id);
      if (tvProviderName == null) {
        break missingId;
      }

      id = R.id.tvYourStake;
      DMSansMediumTextview tvYourStake = ViewBindings.findChildViewById(rootView, id);
      if (tvYourStake == null) {
        break missingId;
      }

      id = R.id.viewLine;
      View viewLine = ViewBindings.findChildViewById(rootView, id);
      if (viewLine == null) {
        break missingId;
      }

      // Reached only when every lookup above succeeded.
      return new LayoutMyProviderItemBinding((LinearLayout) rootView, ivProviderLogo, tvEarned,
          tvPoolSize, tvProviderName, tvYourStake, viewLine);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
