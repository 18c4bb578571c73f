/*
 * Provides typed handles to the whats_new_bottom_sheet layout: a RelativeLayout root containing a
 * review button, a footer layout, a close image, a RecyclerView and two text views. Inflation and
 * binding are separate steps. inflate produces the view tree, then bind verifies that all six IDs
 * are present before building the object. The holder keeps no state beyond these final references,
 * and the RecyclerView is handed over without an adapter or layout manager, which callers must
 * set.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.PoppinsMediumTextView;
import co.quadano.sdk.utils.PoppinsSemiBoldTextView;
import co.quadano.sdk.utils.RoboticButton;

public final class WhatsNewBottomSheetBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RoboticButton btnReview;

  @NonNull
  public final LinearLayout footerView;

  @NonNull
  public final ImageView ivClose;

  /**
   * Only the reference is bound here; what the list shows depends entirely on the adapter the
   * caller installs.
   */
  @NonNull
  public final RecyclerView recyclerViewWhatsNew;

  @NonNull
  public final PoppinsMediumTextView tvDescription;

  @NonNull
  public final PoppinsSemiBoldTextView tvTitle;

  private WhatsNewBottomSheetBinding(@NonNull RelativeLayout rootView,
      @NonNull RoboticButton btnReview, @NonNull LinearLayout footerView,
      @NonNull ImageView ivClose, @NonNull RecyclerView recyclerViewWhatsNew,
      @NonNull PoppinsMediumTextView tvDescription, @NonNull PoppinsSemiBoldTextView tvTitle) {
    this.rootView = rootView;
    this.btnReview = btnReview;
    this.footerView = footerView;
    this.ivClose = ivClose;
    this.recyclerViewWhatsNew = recyclerViewWhatsNew;
    this.tvDescription = tvDescription;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WhatsNewBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates a detached root; code that shows the sheet is responsible for placing getRoot in its
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WhatsNewBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is false for the inflater so the root is added at most once, by addView
    // below, and only when a non-null parent is supplied.
    View root = inflater.inflate(R.layout.whats_new_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WhatsNewBottomSheetBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // The six lookups follow the constructor's parameter order. If btnReview and footerView
    // resolve but ivClose does not, control jumps to the throw with id equal to R.id.ivClose.
    missingId: {
      id = R.id.btnReview;
      RoboticButton btnReview = ViewBindings.findChildViewById(rootView, id);
      if (btnReview == null) {
        break missingId;
      }

      id = R.id.footerView;
      LinearLayout footerView = ViewBindings.findChildViewById(rootView, id);
      if (footerView == null) {
        break missingId;
      }

      id = R.id.ivClose;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.recyclerViewWhatsNew;
      RecyclerView recyclerViewWhatsNew = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewWhatsNew == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      PoppinsMediumTextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      PoppinsSemiBoldTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only with all six children non-null; the root cast requires a RelativeLayout.
      return new WhatsNewBottomSheetBinding((RelativeLayout) rootView, btnReview, footerView, ivClose,
          recyclerViewWhatsNew, tvDescription, tvTitle);
    }
    // Converts the failing ID to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
