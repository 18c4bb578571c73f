/*
 * Binds the invite_friend_status_row layout, whose root is a LinearLayout, to one image, one inner
 * LinearLayout and three text views. The three text views are of three distinct custom types.
 * inflate creates the root and passes it to bind. bind finds every child by id in a fixed order
 * and throws, naming the first id it misses.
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
import co.quadano.sdk.utils.RoboticBoldTextview;
import co.quadano.sdk.utils.RoboticMediumTextview;
import co.quadano.sdk.utils.RoboticTextview;

public final class InviteFriendStatusRowBinding implements ViewBinding {
  /**
   * This is the value of getRoot. bind casts it to LinearLayout, so another root type throws.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivLowerLine;

  @NonNull
  public final LinearLayout lyStatus;

  @NonNull
  public final RoboticMediumTextview tvCount;

  @NonNull
  public final RoboticBoldTextview tvDescription;

  @NonNull
  public final RoboticTextview tvTitle;

  private InviteFriendStatusRowBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivLowerLine, @NonNull LinearLayout lyStatus,
      @NonNull RoboticMediumTextview tvCount, @NonNull RoboticBoldTextview tvDescription,
      @NonNull RoboticTextview tvTitle) {
    this.rootView = rootView;
    this.ivLowerLine = ivLowerLine;
    this.lyStatus = lyStatus;
    this.tvCount = tvCount;
    this.tvDescription = tvDescription;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InviteFriendStatusRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the row is neither attached nor given parent layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InviteFriendStatusRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the layout's root comes back even when a parent is given.
    // attachToParent true then adds it to that parent, which must be non-null.
    View root = inflater.inflate(R.layout.invite_friend_status_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InviteFriendStatusRowBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by name.
    int id;
    // The lookup order is iv_lower_line, ly_status, tv_count, tv_description, tv_title. For
    // example, if ly_status is missing, id is left on ly_status, and the three text views are
    // never searched.
    missingId: {
      id = R.id.iv_lower_line;
      ImageView ivLowerLine = ViewBindings.findChildViewById(rootView, id);
      if (ivLowerLine == null) {
        break missingId;
      }

      id = R.id.ly_status;
      LinearLayout lyStatus = ViewBindings.findChildViewById(rootView, id);
      if (lyStatus == null) {
        break missingId;
      }

      id = R.id.tv_count;
      RoboticMediumTextview tvCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCount == null) {
        break missingId;
      }

      id = R.id.tv_description;
      RoboticBoldTextview tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_title;
      RoboticTextview tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The constructor receives only views already checked for null, plus the cast root.
      return new InviteFriendStatusRowBinding((LinearLayout) rootView, ivLowerLine, lyStatus,
          tvCount, tvDescription, tvTitle);
    }
    // Reached only through a break. The message appends the resource name of the id that was
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
