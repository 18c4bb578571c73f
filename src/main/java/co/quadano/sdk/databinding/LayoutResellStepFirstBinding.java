/*
 * Binds the layout_resell_step_first layout, whose root is a CardView, to typed fields so callers
 * can set its views directly. Both inflate overloads inflate the layout and hand the root to bind.
 * bind finds each required child by id and constructs the binding only if none is missing. The
 * root is exposed twice, through getRoot and through the public field reSellStepFirstMainView, and
 * both refer to the same object. A missing child aborts bind with a NullPointerException that
 * names its id.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.DMSansBoldTextview;
import co.quadano.sdk.utils.DMSansMediumTextview;
import co.quadano.sdk.utils.DMSansRegularTextview;
import co.quadano.sdk.utils.RoboticButton;
import co.quadano.sdk.utils.RoboticMediumTextview;
import co.quadano.sdk.utils.RoboticTextview;

public final class LayoutResellStepFirstBinding implements ViewBinding {
  /**
   * The CardView at the top of the layout; bind casts the passed view to CardView before storing
   * it here.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final RoboticButton btnStepNext;

  /**
   * Filled from R.id.country_flag; the field name differs from the id's spelling, so search by the
   * id when editing the layout XML.
   */
  @NonNull
  public final ImageView countryFlag;

  @NonNull
  public final ImageView ivProvider;

  @NonNull
  public final ImageView ivProviderFirst;

  @NonNull
  public final ProgressBar pb;

  @NonNull
  public final TableRow providerView;

  /**
   * Not looked up by id: bind assigns the root view itself, so this is the same object that
   * getRoot returns.
   */
  @NonNull
  public final CardView reSellStepFirstMainView;

  @NonNull
  public final LinearLayout reSellStepFirstView;

  @NonNull
  public final RelativeLayout relativeLayoutProgress;

  /**
   * Filled from R.id.remaining_data_text.
   */
  @NonNull
  public final RoboticMediumTextview remainingDataText;

  @NonNull
  public final DMSansRegularTextview stepFirstCount;

  @NonNull
  public final DMSansMediumTextview stepFirstTitle;

  @NonNull
  public final RoboticMediumTextview tvDataPlan;

  @NonNull
  public final RoboticMediumTextview tvDataPlanHRF;

  @NonNull
  public final RoboticTextview tvDaysLeft;

  @NonNull
  public final DMSansMediumTextview tvProvider;

  @NonNull
  public final DMSansMediumTextview tvProviderFirst;

  @NonNull
  public final DMSansRegularTextview tvProviderLabel;

  @NonNull
  public final DMSansBoldTextview tvResellPrice;

  /**
   * Only bind calls this constructor, and only with non-null arguments, which keeps every public
   * field non-null for the binding's lifetime.
   */
  private LayoutResellStepFirstBinding(@NonNull CardView rootView,
      @NonNull RoboticButton btnStepNext, @NonNull ImageView countryFlag,
      @NonNull ImageView ivProvider, @NonNull ImageView ivProviderFirst, @NonNull ProgressBar pb,
      @NonNull TableRow providerView, @NonNull CardView reSellStepFirstMainView,
      @NonNull LinearLayout reSellStepFirstView, @NonNull RelativeLayout relativeLayoutProgress,
      @NonNull RoboticMediumTextview remainingDataText, @NonNull DMSansRegularTextview stepFirstCount,
      @NonNull DMSansMediumTextview stepFirstTitle, @NonNull RoboticMediumTextview tvDataPlan,
      @NonNull RoboticMediumTextview tvDataPlanHRF, @NonNull RoboticTextview tvDaysLeft,
      @NonNull DMSansMediumTextview tvProvider, @NonNull DMSansMediumTextview tvProviderFirst,
      @NonNull DMSansRegularTextview tvProviderLabel, @NonNull DMSansBoldTextview tvResellPrice) {
    this.rootView = rootView;
    this.btnStepNext = btnStepNext;
    this.countryFlag = countryFlag;
    this.ivProvider = ivProvider;
    this.ivProviderFirst = ivProviderFirst;
    this.pb = pb;
    this.providerView = providerView;
    this.reSellStepFirstMainView = reSellStepFirstMainView;
    this.reSellStepFirstView = reSellStepFirstView;
    this.relativeLayoutProgress = relativeLayoutProgress;
    this.remainingDataText = remainingDataText;
    this.stepFirstCount = stepFirstCount;
    this.stepFirstTitle = stepFirstTitle;
    this.tvDataPlan = tvDataPlan;
    this.tvDataPlanHRF = tvDataPlanHRF;
    this.tvDaysLeft = tvDaysLeft;
    this.tvProvider = tvProvider;
    this.tvProviderFirst = tvProviderFirst;
    this.tvProviderLabel = tvProviderLabel;
    this.tvResellPrice = tvResellPrice;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    // The same CardView as the reSellStepFirstMainView field.
    return rootView;
  }

  @NonNull
  public static LayoutResellStepFirstBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload: there is no parent, so the root gets no parent-derived layout params,
    // and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutResellStepFirstBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so that layout params can be built from it; attachToRoot stays
    // false so the returned view is this layout's root, which bind expects, not the parent.
    View root = inflater.inflate(R.layout.layout_resell_step_first, parent, false);
    // parent must be non-null when attachToParent is true, or addView fails with a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in declaration order, and the first missing one wins: if btnStepNext is present
   * but country_flag is absent, the error names country_flag and nothing after it is searched.
   */
  @NonNull
  public static LayoutResellStepFirstBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // Breaking out of this block skips the return and reaches the throw with id holding the failed
    // lookup.
    missingId: {
      id = R.id.btnStepNext;
      // findChildViewById returns null for an absent id; a present view of the wrong class gives a
      // ClassCastException at this assignment instead.
      RoboticButton btnStepNext = ViewBindings.findChildViewById(rootView, id);
      if (btnStepNext == null) {
        break missingId;
      }

      id = R.id.country_flag;
      ImageView countryFlag = ViewBindings.findChildViewById(rootView, id);
      if (countryFlag == null) {
        break missingId;
      }

      id = R.id.ivProvider;
      ImageView ivProvider = ViewBindings.findChildViewById(rootView, id);
      if (ivProvider == null) {
        break missingId;
      }

      id = R.id.ivProviderFirst;
      ImageView ivProviderFirst = ViewBindings.findChildViewById(rootView, id);
      if (ivProviderFirst == null) {
        break missingId;
      }

      id = R.id.pb;
      ProgressBar pb = ViewBindings.findChildViewById(rootView, id);
      if (pb == null) {
        break missingId;
      }

      id = R.id.providerView;
      TableRow providerView = ViewBindings.findChildViewById(rootView, id);
      if (providerView == null) {
        break missingId;
      }

      // The root serves as this field without any lookup, so no id is recorded for it and it can
      // never trigger the missing-view error; the cast fails with ClassCastException if the root
      // is not a CardView.
      CardView reSellStepFirstMainView = (CardView) rootView;

      id = R.id.reSellStepFirstView;
      LinearLayout reSellStepFirstView = ViewBindings.findChildViewById(rootView, id);
      if (reSellStepFirstView == null) {
        break missingId;
      }

      id = R.id.relativeLayoutProgress;
      RelativeLayout relativeLayoutProgress = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayoutProgress == null) {
        break missingId;
      }

      id = R.id.remaining_data_text;
      RoboticMediumTextview remainingDataText = ViewBindings.findChildViewById(rootView, id);
      if (remainingDataText == null) {
        break missingId;
      }

      id = R.id.stepFirstCount;
      DMSansRegularTextview stepFirstCount = ViewBindings.findChildViewById(rootView, id);
      if (stepFirstCount == null) {
        break missingId;
      }

      id = R.id.stepFirstTitle;
      DMSansMediumTextview stepFirstTitle = ViewBindings.findChildViewById(rootView, id);
      if (stepFirstTitle == null) {
        break missingId;
      }

      id = R.id.tvDataPlan;
      RoboticMediumTextview tvDataPlan = ViewBindings.findChildViewById(rootView, id);
      if (tvDataPlan == null) {
        break missingId;
      }

      id = R.id.tvDataPlanHRF;
      RoboticMediumTextview tvDataPlanHRF = ViewBindings.findChildViewById(rootView, id);
      if (tvDataPlanHRF == null) {
        break missingId;
      }

      id = R.id.tvDaysLeft;
      RoboticTextview tvDaysLeft = ViewBindings.findChildViewById(rootView, id);
      if (tvDaysLeft == null) {
        break missingId;
      }

      id = R.id.tvProvider;
      DMSansMediumTextview tvProvider = ViewBindings.findChildViewById(rootView, id);
      if (tvProvider == null) {
        break missingId;
      }

      id = R.id.tvProviderFirst;
      DMSansMediumTextview tvProviderFirst = ViewBindings.findChildViewById(rootView, id);
      if (tvProviderFirst == null) {
        break missingId;
      }

      id = R.id.tvProviderLabel;
      DMSansRegularTextview tvProviderLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvProviderLabel == null) {
        break missingId;
      }

      id = R.id.tvResellPrice;
      DMSansBoldTextview tvResellPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvResellPrice == null) {
        break missingId;
      }

      // All nineteen fields are set at this point; rootView is cast again and passed both as the
      // root and, through reSellStepFirstMainView, as a named field.
      return new LayoutResellStepFirstBinding((CardView) rootView, btnStepNext, countryFlag,
          ivProvider, ivProviderFirst, pb, providerView, reSellStepFirstMainView,
          reSellStepFirstView, relativeLayoutProgress, remainingDataText, stepFirstCount,
          stepFirstTitle, tvDataPlan, tvDataPlanHRF, tvDaysLeft, tvProvider, tvProviderFirst,
          tvProviderLabel, tvResellPrice);
    }
    // Converts the failing id to its full resource name for the message; an id unknown to these
    // resources makes getResourceName throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // bind never returns a partial binding: it either fills every field or throws.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
