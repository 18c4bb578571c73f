/*
 * Gives typed access to the whats_new_description layout, a RelativeLayout root with a close
 * button, a bold title, three text views and an inner RelativeLayout whose ID is parent. inflate
 * creates the views and bind collects the six children in a fixed order. A missing child stops the
 * process with an exception that names it. The resulting holder is fixed once built.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.RoboticBoldTextview;
import co.quadano.sdk.utils.RoboticButton;
import co.quadano.sdk.utils.RoboticTextview;

public final class WhatsNewDescriptionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RoboticButton btnClose;

  @NonNull
  public final RoboticTextview ivDateVersion;

  @NonNull
  public final RoboticTextview ivDes;

  @NonNull
  public final RoboticTextview ivSubTitle;

  /**
   * A child view looked up by R.id.parent inside the layout. It is unrelated to the ViewGroup
   * parent parameter of inflate, which is the container the root is placed into.
   */
  @NonNull
  public final RelativeLayout parent;

  @NonNull
  public final RoboticBoldTextview textViewTitle;

  private WhatsNewDescriptionBinding(@NonNull RelativeLayout rootView,
      @NonNull RoboticButton btnClose, @NonNull RoboticTextview ivDateVersion,
      @NonNull RoboticTextview ivDes, @NonNull RoboticTextview ivSubTitle,
      @NonNull RelativeLayout parent, @NonNull RoboticBoldTextview textViewTitle) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.ivDateVersion = ivDateVersion;
    this.ivDes = ivDes;
    this.ivSubTitle = ivSubTitle;
    this.parent = parent;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WhatsNewDescriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WhatsNewDescriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parameter parent here is the outer container, not the field of the same name. Its layout
    // params are applied, but the root is attached only by the explicit addView, which fails on a
    // null parent.
    View root = inflater.inflate(R.layout.whats_new_description, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WhatsNewDescriptionBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Searches btn_close, iv_date_version, iv_des, iv_sub_title, parent and textView_title in
    // turn. For example, if the inner parent layout is absent, the first four succeed and the
    // message names the parent ID.
    missingId: {
      id = R.id.btn_close;
      RoboticButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.iv_date_version;
      RoboticTextview ivDateVersion = ViewBindings.findChildViewById(rootView, id);
      if (ivDateVersion == null) {
        break missingId;
      }

      id = R.id.iv_des;
      RoboticTextview ivDes = ViewBindings.findChildViewById(rootView, id);
      if (ivDes == null) {
        break missingId;
      }

      id = R.id.iv_sub_title;
      RoboticTextview ivSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (ivSubTitle == null) {
        break missingId;
      }

      id = R.id.parent;
      // Resolved like any other child, by searching under rootView, so it must be a descendant of
      // the root and a RelativeLayout.
      RelativeLayout parent = ViewBindings.findChildViewById(rootView, id);
      if (parent == null) {
        break missingId;
      }

      id = R.id.textView_title;
      RoboticBoldTextview textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      // The root and the inner parent field are both RelativeLayouts but come from different
      // sources: one is cast from the argument, the other was found by ID.
      return new WhatsNewDescriptionBinding((RelativeLayout) rootView, btnClose, ivDateVersion, ivDes,
          ivSubTitle, parent, textViewTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
