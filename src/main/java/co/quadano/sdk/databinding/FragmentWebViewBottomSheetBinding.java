/*
 * Binds the fragment_web_view_bottom_sheet layout to typed fields: a FrameLayout root with a
 * header label, a back ImageView, a ContentLoadingProgressBar and a WebView. inflate creates the
 * tree and can attach it. bind then looks up the four children by id and either returns a complete
 * binding or throws a NullPointerException naming the first missing one.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.RoboticMediumTextview;

public final class FragmentWebViewBottomSheetBinding implements ViewBinding {
  /**
   * The FrameLayout root that getRoot returns, taken by casting the view passed to bind.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RoboticMediumTextview header;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ContentLoadingProgressBar progressBar;

  @NonNull
  public final WebView webview;

  /**
   * Private; bind is the only caller and supplies four non-null views.
   */
  private FragmentWebViewBottomSheetBinding(@NonNull FrameLayout rootView,
      @NonNull RoboticMediumTextview header, @NonNull ImageView ivBack,
      @NonNull ContentLoadingProgressBar progressBar, @NonNull WebView webview) {
    this.rootView = rootView;
    this.header = header;
    this.ivBack = ivBack;
    this.progressBar = progressBar;
    this.webview = webview;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWebViewBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWebViewBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches afterwards with addView, so the View passed to bind is the
    // layout root, not the parent. A true attachToParent with a null parent throws on addView.
    View root = inflater.inflate(R.layout.fragment_web_view_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWebViewBottomSheetBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // If, for example, header and iv_back exist but progressBar does not, id holds
    // R.id.progressBar at the break and webview is not looked up.
    missingId: {
      id = R.id.header;
      RoboticMediumTextview header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ContentLoadingProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.webview;
      WebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      return new FragmentWebViewBottomSheetBinding((FrameLayout) rootView, header, ivBack,
          progressBar, webview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
