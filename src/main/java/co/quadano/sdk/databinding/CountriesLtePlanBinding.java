/*
 * Binds the countries_lte_plan layout. Its RelativeLayout root is exposed both as rootView and as
 * mainLay. The children are three buttons, a RecyclerView, a ShimmerFrameLayout container, a
 * no-data text, two header rows with their italic messages, an emoji image, the footerLay row and
 * the packs container. inflate builds the tree and hands it to bind. bind resolves the thirteen
 * children by id and throws NullPointerException naming the first one missing, so an instance is
 * only created with every field non-null.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.RoboticButton;
import co.quadano.sdk.utils.RoboticMediumTextview;
import co.quadano.sdk.utils.RobotoRegularItalicTextview;

import com.facebook.shimmer.ShimmerFrameLayout;

public final class CountriesLtePlanBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RoboticButton btnGiftBuy;

  @NonNull
  public final RoboticButton btnPreviewBuy;

  @NonNull
  public final RoboticButton btnTellMeMore;

  @NonNull
  public final LinearLayout footerLay;

  @NonNull
  public final ImageView ivEmoji;

  /**
   * Same object as rootView; bind assigns the root to both.
   */
  @NonNull
  public final RelativeLayout mainLay;

  @NonNull
  public final RobotoRegularItalicTextview newHeadMsg;

  @NonNull
  public final TableRow newHeadView;

  @NonNull
  public final RelativeLayout packs;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ShimmerFrameLayout shimmerViewContainer;

  @NonNull
  public final RoboticMediumTextview tvNoData;

  @NonNull
  public final RobotoRegularItalicTextview usedHeadMsg;

  @NonNull
  public final TableRow usedHeadView;

  /**
   * Private, so instances come only from bind after all thirteen lookups succeed.
   */
  private CountriesLtePlanBinding(@NonNull RelativeLayout rootView,
      @NonNull RoboticButton btnGiftBuy, @NonNull RoboticButton btnPreviewBuy,
      @NonNull RoboticButton btnTellMeMore, @NonNull LinearLayout footerLay,
      @NonNull ImageView ivEmoji, @NonNull RelativeLayout mainLay,
      @NonNull RobotoRegularItalicTextview newHeadMsg, @NonNull TableRow newHeadView,
      @NonNull RelativeLayout packs, @NonNull RecyclerView recyclerView,
      @NonNull ShimmerFrameLayout shimmerViewContainer, @NonNull RoboticMediumTextview tvNoData,
      @NonNull RobotoRegularItalicTextview usedHeadMsg, @NonNull TableRow usedHeadView) {
    this.rootView = rootView;
    this.btnGiftBuy = btnGiftBuy;
    this.btnPreviewBuy = btnPreviewBuy;
    this.btnTellMeMore = btnTellMeMore;
    this.footerLay = footerLay;
    this.ivEmoji = ivEmoji;
    this.mainLay = mainLay;
    this.newHeadMsg = newHeadMsg;
    this.newHeadView = newHeadView;
    this.packs = packs;
    this.recyclerView = recyclerView;
    this.shimmerViewContainer = shimmerViewContainer;
    this.tvNoData = tvNoData;
    this.usedHeadMsg = usedHeadMsg;
    this.usedHeadView = usedHeadView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CountriesLtePlanBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is returned detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CountriesLtePlanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true the parent must be non-null, since addView is called on it. inflate
    // itself never attaches, so it returns the new root, and bind sees that root rather than the
    // parent.
    View root = inflater.inflate(R.layout.countries_lte_plan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CountriesLtePlanBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block is left by break as soon as a lookup returns null. Because id is set
    // right before each search, id then holds the missing view's id, and later views are never
    // searched. For example, if recycler_view is absent, nine lookups have run, the last of them
    // failing, and id holds R.id.recycler_view.
    missingId: {
      id = R.id.btnGiftBuy;
      RoboticButton btnGiftBuy = ViewBindings.findChildViewById(rootView, id);
      if (btnGiftBuy == null) {
        break missingId;
      }

      id = R.id.btnPreviewBuy;
      RoboticButton btnPreviewBuy = ViewBindings.findChildViewById(rootView, id);
      if (btnPreviewBuy == null) {
        break missingId;
      }

      id = R.id.btnTellMeMore;
      RoboticButton btnTellMeMore = ViewBindings.findChildViewById(rootView, id);
      if (btnTellMeMore == null) {
        break missingId;
      }

      id = R.id.footer_lay;
      LinearLayout footerLay = ViewBindings.findChildViewById(rootView, id);
      if (footerLay == null) {
        break missingId;
      }

      id = R.id.iv_emoji;
      ImageView ivEmoji = ViewBindings.findChildViewById(rootView, id);
      if (ivEmoji == null) {
        break missingId;
      }

      // mainLay is the root itself and needs no lookup. This cast and the one passed to the
      // constructor both require the root to be a RelativeLayout; otherwise ClassCastException is
      // thrown.
      RelativeLayout mainLay = (RelativeLayout) rootView;

      id = R.id.newHeadMsg;
      RobotoRegularItalicTextview newHeadMsg = ViewBindings.findChildViewById(rootView, id);
      if (newHeadMsg == null) {
        break missingId;
      }

      id = R.id.newHeadView;
      TableRow newHeadView = ViewBindings.findChildViewById(rootView, id);
      if (newHeadView == null) {
        break missingId;
      }

      id = R.id.packs;
      RelativeLayout packs = ViewBindings.findChildViewById(rootView, id);
      if (packs == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.shimmer_view_container;
      // The result is assigned to a ShimmerFrameLayout, so the view with this id must be of that
      // class; otherwise the assignment fails with ClassCastException.
      ShimmerFrameLayout shimmerViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (shimmerViewContainer == null) {
        break missingId;
      }

      id = R.id.tvNoData;
      RoboticMediumTextview tvNoData = ViewBindings.findChildViewById(rootView, id);
      if (tvNoData == null) {
        break missingId;
      }

      id = R.id.usedHeadMsg;
      RobotoRegularItalicTextview usedHeadMsg = ViewBindings.findChildViewById(rootView, id);
      if (usedHeadMsg == null) {
        break missingId;
      }

      id = R.id.usedHeadView;
      TableRow usedHeadView = ViewBindings.findChildViewById(rootView, id);
      if (usedHeadView == null) {
        break missingId;
      }

      return new CountriesLtePlanBinding((RelativeLayout) rootView, btnGiftBuy, btnPreviewBuy,
          btnTellMeMore, footerLay, ivEmoji, mainLay, newHeadMsg, newHeadView, packs, recyclerView,
          shimmerViewContainer, tvNoData, usedHeadMsg, usedHeadView);
    }
    // The message gives the full resource name of the missing id rather than its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
