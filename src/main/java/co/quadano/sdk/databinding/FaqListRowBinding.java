/*
 * Binds the faq_list_row layout: a LinearLayout root holding a question, an answer, an expand icon
 * and an inner parent_view layout. inflate creates the row and passes it to bind. bind either
 * returns a binding with all four views or throws, naming the first missing id.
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
import co.quadano.sdk.utils.RoboticTextview;

public final class FaqListRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RoboticTextview answer;

  @NonNull
  public final ImageView icExpand;

  /**
   * A nested LinearLayout found by R.id.parent_view, distinct from rootView even though both have
   * the same type.
   */
  @NonNull
  public final LinearLayout parentView;

  @NonNull
  public final RoboticTextview question;

  private FaqListRowBinding(@NonNull LinearLayout rootView, @NonNull RoboticTextview answer,
      @NonNull ImageView icExpand, @NonNull LinearLayout parentView,
      @NonNull RoboticTextview question) {
    this.rootView = rootView;
    this.answer = answer;
    this.icExpand = icExpand;
    this.parentView = parentView;
    this.question = question;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FaqListRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FaqListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation keeps root as the row's own top view; when a parent is given, it still
    // supplies the root's layout params.
    View root = inflater.inflate(R.layout.faq_list_row, parent, false);
    if (attachToParent) {
      // Only valid with a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FaqListRowBinding bind(@NonNull View rootView) {
    // Looks up each required child in order; the first missing id is reported.
    int id;
    missingId: {
      id = R.id.answer;
      RoboticTextview answer = ViewBindings.findChildViewById(rootView, id);
      if (answer == null) {
        break missingId;
      }

      id = R.id.ic_expand;
      ImageView icExpand = ViewBindings.findChildViewById(rootView, id);
      if (icExpand == null) {
        break missingId;
      }

      id = R.id.parent_view;
      LinearLayout parentView = ViewBindings.findChildViewById(rootView, id);
      if (parentView == null) {
        break missingId;
      }

      id = R.id.question;
      RoboticTextview question = ViewBindings.findChildViewById(rootView, id);
      if (question == null) {
        break missingId;
      }

      // The cast to LinearLayout matches the root field's type; a mismatched root throws
      // ClassCastException before any binding exists.
      return new FaqListRowBinding((LinearLayout) rootView, answer, icExpand, parentView, question);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix plus the resource name of the last id tried, for example the
    // question id when only that view is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
