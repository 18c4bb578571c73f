/*
 * Keeps typed references to the four text views of a subscription card. inflate creates
 * R.layout.layout_my_subscription and passes its root to bind. bind finds each text view by id,
 * throws on the first one that is missing, and otherwise builds the binding around the card root.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.RoboticBoldTextview;
import co.quadano.sdk.utils.RoboticMediumTextview;
import co.quadano.sdk.utils.RoboticTextview;

public final class LayoutMySubscriptionBinding implements ViewBinding {
  /**
   * The root is the card itself, so getRoot returns a CardView and bind requires its input to be
   * one.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final RoboticBoldTextview tvAction;

  @NonNull
  public final RoboticBoldTextview tvDuration;

  @NonNull
  public final RoboticTextview tvDurationMessage;

  @NonNull
  public final RoboticMediumTextview tvNetworkData;

  private LayoutMySubscriptionBinding(@NonNull CardView rootView,
      @NonNull RoboticBoldTextview tvAction, @NonNull RoboticBoldTextview tvDuration,
      @NonNull RoboticTextview tvDurationMessage,
      @NonNull RoboticMediumTextview tvNetworkData) {
    this.rootView = rootView;
    this.tvAction = tvAction;
    this.tvDuration = tvDuration;
    this.tvDurationMessage = tvDurationMessage;
    this.tvNetworkData = tvNetworkData;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMySubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMySubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but without attaching lets the root get layout params from that
    // parent; the separate addView runs only when attachToParent is true, and then needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.layout_my_subscription, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMySubscriptionBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which is then reported.
    int id;
    // Order matters only for the error: if both tvDuration and tvNetworkData are absent, the break
    // happens at tvDuration, so that is the id named.
    missingId: {
      id = R.id.tvAction;
      RoboticBoldTextview tvAction = ViewBindings.findChildViewById(rootView, id);
      if (tvAction == null) {
        break missingId;
      }

      id = R.id.tvDuration;
      RoboticBoldTextview tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tvDurationMessage;
      RoboticTextview tvDurationMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvDurationMessage == null) {
        break missingId;
      }

      id = R.id.tvNetworkData;
      RoboticMediumTextview tvNetworkData = ViewBindings.findChildViewById(rootView, id);
      if (tvNetworkData == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if rootView is not a CardView, even when all four
      // children were found.
      return new LayoutMySubscriptionBinding((CardView) rootView, tvAction, tvDuration,
          tvDurationMessage, tvNetworkData);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
