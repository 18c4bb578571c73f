/*
 * Gives typed access to the views of the my_topup layout, whose root is a LinearLayout. The
 * inflate overloads inflate that layout and pass the result to bind, and callers with an existing
 * view can call bind directly. bind looks up eight children by id in turn and takes the root
 * itself as a ninth reference. It throws on the first missing id and otherwise builds the instance
 * through the private constructor.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.RoboticMediumTextview;
import co.quadano.sdk.utils.RoboticTextview;

public final class MyTopupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RoboticMediumTextview dataText;

  @NonNull
  public final ImageView ivFlag;

  @NonNull
  public final ImageView ivNotePad;

  @NonNull
  public final LinearLayout llAction;

  /**
   * Unlike the other fields, this is not found by an id lookup: bind fills it with the root view
   * itself, so it is always the same object that getRoot returns.
   */
  @NonNull
  public final LinearLayout parentFrameLayout;

  @NonNull
  public final ProgressBar pb;

  @NonNull
  public final RelativeLayout relativeLayoutProgress;

  @NonNull
  public final RoboticMediumTextview remainingDataText;

  @NonNull
  public final RoboticTextview tvDaysLeft;

  /**
   * Private, so instances come only from bind, once all eight child lookups have returned a view.
   */
  private MyTopupBinding(@NonNull LinearLayout rootView, @NonNull RoboticMediumTextview dataText,
      @NonNull ImageView ivFlag, @NonNull ImageView ivNotePad, @NonNull LinearLayout llAction,
      @NonNull LinearLayout parentFrameLayout, @NonNull ProgressBar pb,
      @NonNull RelativeLayout relativeLayoutProgress, @NonNull RoboticMediumTextview remainingDataText,
      @NonNull RoboticTextview tvDaysLeft) {
    this.rootView = rootView;
    this.dataText = dataText;
    this.ivFlag = ivFlag;
    this.ivNotePad = ivNotePad;
    this.llAction = llAction;
    this.parentFrameLayout = parentFrameLayout;
    this.pb = pb;
    this.relativeLayoutProgress = relativeLayoutProgress;
    this.remainingDataText = remainingDataText;
    this.tvDaysLeft = tvDaysLeft;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MyTopupBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent: no parent layout params are applied to the root, and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MyTopupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent supplies layout params for the root. attachToRoot is false so that the returned
    // view is the inflated LinearLayout rather than the parent.
    View root = inflater.inflate(R.layout.my_topup, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is then called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MyTopupBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before it searches and breaks out of this labeled block on null, so the
    // code after the block reports the first id that was not found.
    missingId: {
      id = R.id.data_text;
      RoboticMediumTextview dataText = ViewBindings.findChildViewById(rootView, id);
      if (dataText == null) {
        break missingId;
      }

      id = R.id.ivFlag;
      ImageView ivFlag = ViewBindings.findChildViewById(rootView, id);
      if (ivFlag == null) {
        break missingId;
      }

      id = R.id.ivNotePad;
      ImageView ivNotePad = ViewBindings.findChildViewById(rootView, id);
      if (ivNotePad == null) {
        break missingId;
      }

      id = R.id.llAction;
      LinearLayout llAction = ViewBindings.findChildViewById(rootView, id);
      if (llAction == null) {
        break missingId;
      }

      // This is a cast, not a search, so it can never take the missing-id exit. It runs before the
      // pb lookup, so a root that is not a LinearLayout throws ClassCastException even when later
      // children are missing.
      LinearLayout parentFrameLayout = (LinearLayout) rootView;

      id = R.id.pb;
      ProgressBar pb = ViewBindings.findChildViewById(rootView, id);
      if (pb == null) {
        break missingId;
      }

      id = R.id.relativeLayoutProgress;
      RelativeLayout relativeLayoutProgress = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayoutProgress == null) {
        break missingId;
      }

      id = R.id.remaining_data_text;
      RoboticMediumTextview remainingDataText = ViewBindings.findChildViewById(rootView, id);
      if (remainingDataText == null) {
        break missingId;
      }

      id = R.id.tvDaysLeft;
      RoboticTextview tvDaysLeft = ViewBindings.findChildViewById(rootView, id);
      if (tvDaysLeft == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded; rootView and parentFrameLayout are passed
      // as the same object.
      return new MyTopupBinding((LinearLayout) rootView, dataText, ivFlag, ivNotePad, llAction,
          parentFrameLayout, pb, relativeLayoutProgress, remainingDataText, tvDaysLeft);
    }
    // For example, if llAction is missing while data_text, ivFlag and ivNotePad are present, id
    // holds R.id.llAction and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
