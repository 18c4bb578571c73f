package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;

/**
 * Binds whats_new_row_item: one entry of the what's-new sheet, a title and its description.
 */
public final class WhatsNewRowItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvTile;

  private WhatsNewRowItemBinding(@NonNull LinearLayout rootView, @NonNull TextView tvDescription,
      @NonNull TextView tvTile) {
    this.rootView = rootView;
    this.tvDescription = tvDescription;
    this.tvTile = tvTile;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WhatsNewRowItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.whats_new_row_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WhatsNewRowItemBinding bind(@NonNull View rootView) {
    TextView tvDescription = ViewBindings.findChildViewById(rootView, R.id.tvDescription);
    TextView tvTile = ViewBindings.findChildViewById(rootView, R.id.tvTile);
    if (tvDescription == null || tvTile == null) {
      throw new NullPointerException("Missing required view in whats_new_row_item");
    }
    return new WhatsNewRowItemBinding((LinearLayout) rootView, tvDescription, tvTile);
  }
}
