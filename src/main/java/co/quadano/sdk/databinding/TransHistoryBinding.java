/*
 * Binds the trans_history layout, a LinearLayout root with a button, a header text view, a
 * RecyclerView, a back ImageView and a LinearLayout named noDataLay. The inflate overloads create
 * the tree and pass it to bind. bind resolves the five children in order and only then builds the
 * instance, so every public field of a returned binding is non-null. A missing child makes bind
 * throw, naming the first absent ID.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.RoboticButton;
import co.quadano.sdk.utils.RoboticMediumTextview;

public final class TransHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RoboticButton addCredits;

  @NonNull
  public final RoboticMediumTextview header;

  @NonNull
  public final RecyclerView itemRecyclerView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final LinearLayout noDataLay;

  private TransHistoryBinding(@NonNull LinearLayout rootView, @NonNull RoboticButton addCredits,
      @NonNull RoboticMediumTextview header, @NonNull RecyclerView itemRecyclerView,
      @NonNull ImageView ivBack, @NonNull LinearLayout noDataLay) {
    this.rootView = rootView;
    this.addCredits = addCredits;
    this.header = header;
    this.itemRecyclerView = itemRecyclerView;
    this.ivBack = ivBack;
    this.noDataLay = noDataLay;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TransHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TransHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated with attachToRoot false and added to parent by hand only when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.trans_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TransHistoryBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block to the exception below.
    int id;
    // The five lookups stop at the first miss. For example, with add_credits and header present
    // but item_recycler_view absent, id holds R.id.item_recycler_view, and ivBack and no_data_lay
    // are never checked. Note that this layout's back button ID is ivBack, not iv_back.
    missingId: {
      id = R.id.add_credits;
      RoboticButton addCredits = ViewBindings.findChildViewById(rootView, id);
      if (addCredits == null) {
        break missingId;
      }

      id = R.id.header;
      RoboticMediumTextview header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.item_recycler_view;
      RecyclerView itemRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (itemRecyclerView == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.no_data_lay;
      LinearLayout noDataLay = ViewBindings.findChildViewById(rootView, id);
      if (noDataLay == null) {
        break missingId;
      }

      // The cast to LinearLayout happens only after every child is found, so a root of another
      // type throws ClassCastException here.
      return new TransHistoryBinding((LinearLayout) rootView, addCredits, header, itemRecyclerView,
          ivBack, noDataLay);
    }
    // The failing ID is turned into its resource name so the error text names the layout ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
