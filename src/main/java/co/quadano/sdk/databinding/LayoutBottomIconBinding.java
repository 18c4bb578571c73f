/*
 * Gives typed access to the views of the layout_bottom_icon layout, whose root is a LinearLayout.
 * There are ten fields: nine views found by id, plus the root itself exposed as mainLay. inflate
 * creates the root and always passes it through bind. bind looks up the nine ids in declaration
 * order and builds the object only when all succeed; otherwise it throws, naming the first id it
 * missed. The object keeps only these final references, so the fields never change after
 * construction.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.RoboticBoldTextview;
import co.quadano.sdk.utils.RoboticTextview;

public final class LayoutBottomIconBinding implements ViewBinding {
  /**
   * This is the root returned by getRoot. It is the same object as mainLay.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView configurationError;

  @NonNull
  public final RoboticTextview creditLabel;

  @NonNull
  public final LinearLayout creditLay;

  @NonNull
  public final ImageView imageNavigation;

  @NonNull
  public final RelativeLayout imgBannerLay;

  /**
   * mainLay is not looked up by id. bind assigns it from the root, so it always equals getRoot().
   */
  @NonNull
  public final LinearLayout mainLay;

  @NonNull
  public final RoboticBoldTextview notificationBadge;

  @NonNull
  public final LinearLayout tabBottom;

  @NonNull
  public final RoboticTextview textNavigation;

  @NonNull
  public final RoboticBoldTextview textNavigationHeader;

  private LayoutBottomIconBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView configurationError, @NonNull RoboticTextview creditLabel,
      @NonNull LinearLayout creditLay, @NonNull ImageView imageNavigation,
      @NonNull RelativeLayout imgBannerLay, @NonNull LinearLayout mainLay,
      @NonNull RoboticBoldTextview notificationBadge, @NonNull LinearLayout tabBottom,
      @NonNull RoboticTextview textNavigation,
      @NonNull RoboticBoldTextview textNavigationHeader) {
    this.rootView = rootView;
    this.configurationError = configurationError;
    this.creditLabel = creditLabel;
    this.creditLay = creditLay;
    this.imageNavigation = imageNavigation;
    this.imgBannerLay = imgBannerLay;
    this.mainLay = mainLay;
    this.notificationBadge = notificationBadge;
    this.tabBottom = tabBottom;
    this.textNavigation = textNavigation;
    this.textNavigationHeader = textNavigationHeader;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBottomIconBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false. The root is not attached and gets no
    // layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBottomIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so inflate returns the layout root rather than the parent, which is
    // the view bind needs. Any attaching is done by hand, and it needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.layout_bottom_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBottomIconBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by name.
    int id;
    // The first five lookups run, then mainLay is taken from the root, then four more lookups run.
    // Each lookup sets id first, so a break leaves id on the missing view. For example, if
    // configurationError and credit_label are found but credit_lay is not, the message names
    // credit_lay, and the remaining six ids are never searched.
    missingId: {
      id = R.id.configurationError;
      ImageView configurationError = ViewBindings.findChildViewById(rootView, id);
      if (configurationError == null) {
        break missingId;
      }

      id = R.id.credit_label;
      RoboticTextview creditLabel = ViewBindings.findChildViewById(rootView, id);
      if (creditLabel == null) {
        break missingId;
      }

      id = R.id.credit_lay;
      LinearLayout creditLay = ViewBindings.findChildViewById(rootView, id);
      if (creditLay == null) {
        break missingId;
      }

      id = R.id.imageNavigation;
      ImageView imageNavigation = ViewBindings.findChildViewById(rootView, id);
      if (imageNavigation == null) {
        break missingId;
      }

      id = R.id.img_banner_lay;
      RelativeLayout imgBannerLay = ViewBindings.findChildViewById(rootView, id);
      if (imgBannerLay == null) {
        break missingId;
      }

      // This is a cast, not a lookup, so it never sets id or causes a break. A root of another
      // type fails here with a ClassCastException instead of the missing-view exception.
      LinearLayout mainLay = (LinearLayout) rootView;

      id = R.id.notification_badge;
      RoboticBoldTextview notificationBadge = ViewBindings.findChildViewById(rootView, id);
      if (notificationBadge == null) {
        break missingId;
      }

      id = R.id.tab_bottom;
      LinearLayout tabBottom = ViewBindings.findChildViewById(rootView, id);
      if (tabBottom == null) {
        break missingId;
      }

      id = R.id.textNavigation;
      RoboticTextview textNavigation = ViewBindings.findChildViewById(rootView, id);
      if (textNavigation == null) {
        break missingId;
      }

      id = R.id.textNavigationHeader;
      RoboticBoldTextview textNavigationHeader = ViewBindings.findChildViewById(rootView, id);
      if (textNavigationHeader == null) {
        break missingId;
      }

      // The root is passed twice, once as the root and once as mainLay. The nine looked-up views
      // follow in field order.
      return new LayoutBottomIconBinding((LinearLayout) rootView, configurationError, creditLabel,
          creditLay, imageNavigation, imgBannerLay, mainLay, notificationBadge, tabBottom,
          textNavigation, textNavigationHeader);
    }
    // getResourceName returns the failed id's name in the form package:type/entry, and the
    // exception message ends with it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
