/*
 * Binds the lte_roaming_cnf_dialog layout, whose root is a RelativeLayout, to four typed views: a
 * cancel text, a yes button, one body line and a title. inflate loads the layout detached and
 * defers to bind. bind checks the views in the order cancel, yes, line, title, and throws naming
 * the first id it cannot find. The root is cast and the binding built only after all four are
 * found, so a partial binding is never returned.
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

public final class LteRoamingCnfDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RoboticBoldTextview alertCancel;

  @NonNull
  public final RoboticButton alertYes;

  @NonNull
  public final RoboticTextview line1;

  @NonNull
  public final RoboticBoldTextview textViewTitle;

  private LteRoamingCnfDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull RoboticBoldTextview alertCancel, @NonNull RoboticButton alertYes,
      @NonNull RoboticTextview line1, @NonNull RoboticBoldTextview textViewTitle) {
    this.rootView = rootView;
    this.alertCancel = alertCancel;
    this.alertYes = alertYes;
    this.line1 = line1;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LteRoamingCnfDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LteRoamingCnfDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached and attached afterwards, so bind gets the layout's own root;
    // inflating with attach true would instead return parent.
    View root = inflater.inflate(R.layout.lte_roaming_cnf_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LteRoamingCnfDialogBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.alert_cancel;
      RoboticBoldTextview alertCancel = ViewBindings.findChildViewById(rootView, id);
      if (alertCancel == null) {
        break missingId;
      }

      id = R.id.alert_yes;
      RoboticButton alertYes = ViewBindings.findChildViewById(rootView, id);
      if (alertYes == null) {
        break missingId;
      }

      id = R.id.line_1;
      RoboticTextview line1 = ViewBindings.findChildViewById(rootView, id);
      if (line1 == null) {
        break missingId;
      }

      id = R.id.textView_title;
      RoboticBoldTextview textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      return new LteRoamingCnfDialogBinding((RelativeLayout) rootView, alertCancel, alertYes, line1,
          textViewTitle);
    }
    // getResourceName turns the int id into its package:type/name form, so the message names the
    // view, for example ending in id/alert_yes when that button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
