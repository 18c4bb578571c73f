/*
 * Binds the storage_permission_allow_popup layout: a RoboticButton, a close icon, a title, and a
 * group of header, image, message and container views whose names start with camera. Callers
 * either go through inflate, which creates the tree under an optional parent, or call bind on an
 * existing tree. bind resolves seven ids in order and throws on the first missing one. Each field
 * is final and set once, so a binding stays tied to the tree it was built from.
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
import co.quadano.sdk.utils.RoboticButton;
import co.quadano.sdk.utils.RoboticMediumTextview;

public final class StoragePermissionAllowPopupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * bind assigns the found view into this type, so a view of another class under add_new_device
   * fails with ClassCastException instead of the missing-id exception.
   */
  @NonNull
  public final RoboticButton addNewDevice;

  @NonNull
  public final RoboticMediumTextview cameraHeader;

  @NonNull
  public final ImageView cameraImg;

  @NonNull
  public final LinearLayout cameraLay;

  @NonNull
  public final RoboticMediumTextview cameraMsg;

  /**
   * bind searches only under the rootView it is given, so this field gets this popup's iv_close
   * even though other layouts reuse that id.
   */
  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final RoboticMediumTextview textViewTitle;

  private StoragePermissionAllowPopupBinding(@NonNull LinearLayout rootView,
      @NonNull RoboticButton addNewDevice, @NonNull RoboticMediumTextview cameraHeader,
      @NonNull ImageView cameraImg, @NonNull LinearLayout cameraLay,
      @NonNull RoboticMediumTextview cameraMsg, @NonNull ImageView ivClose,
      @NonNull RoboticMediumTextview textViewTitle) {
    this.rootView = rootView;
    this.addNewDevice = addNewDevice;
    this.cameraHeader = cameraHeader;
    this.cameraImg = cameraImg;
    this.cameraLay = cameraLay;
    this.cameraMsg = cameraMsg;
    this.ivClose = ivClose;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StoragePermissionAllowPopupBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and does not attach, so the caller places the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StoragePermissionAllowPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left false so inflate returns this popup's root; the manual addView attaches it
    // when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.storage_permission_allow_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StoragePermissionAllowPopupBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the exception.
    int id;
    missingId: {
      id = R.id.add_new_device;
      RoboticButton addNewDevice = ViewBindings.findChildViewById(rootView, id);
      if (addNewDevice == null) {
        break missingId;
      }

      id = R.id.camera_header;
      RoboticMediumTextview cameraHeader = ViewBindings.findChildViewById(rootView, id);
      if (cameraHeader == null) {
        break missingId;
      }

      id = R.id.camera_img;
      ImageView cameraImg = ViewBindings.findChildViewById(rootView, id);
      if (cameraImg == null) {
        break missingId;
      }

      id = R.id.camera_lay;
      LinearLayout cameraLay = ViewBindings.findChildViewById(rootView, id);
      if (cameraLay == null) {
        break missingId;
      }

      id = R.id.camera_msg;
      RoboticMediumTextview cameraMsg = ViewBindings.findChildViewById(rootView, id);
      if (cameraMsg == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.textView_title;
      RoboticMediumTextview textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      // All seven lookups succeeded here; the root must be a LinearLayout for the cast.
      return new StoragePermissionAllowPopupBinding((LinearLayout) rootView, addNewDevice,
          cameraHeader, cameraImg, cameraLay, cameraMsg, ivClose, textViewTitle);
    }
    // id still holds the id that failed: if camera_img is missing, the message names camera_img
    // and camera_lay, camera_msg, iv_close and textView_title are not checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
