/*
 * Gives typed, non-null references to the views of the fragment_pay_withusdc layout, whose root is
 * a RelativeLayout. Either inflate overload builds the view tree and hands it to bind. bind finds
 * each required child by id and passes them all to the private constructor. bind can also be
 * called on a tree that was inflated elsewhere. An instance holds only these final references, so
 * it is built once per inflated tree and never changed afterwards.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.DMSansMediumTextview;
import co.quadano.sdk.utils.RoboticBoldTextview;
import co.quadano.sdk.utils.RoboticButton;
import co.quadano.sdk.utils.RoboticMediumTextview;
import co.quadano.sdk.utils.RobotoRegularItalicTextview;

/**
 * Each public field is final and is assigned once in the private constructor, so callers can get
 * an instance only through bind or inflate. Every field is non-null once an instance exists,
 * because bind rejects any absent view before construction.
 */
public final class FragmentPayWithusdcBinding implements ViewBinding {
  /**
   * Root of the inflated tree, kept private and exposed through getRoot. It is the same object as
   * mainLay, since bind fills both from the one rootView argument.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RoboticButton btnGenerateDepositAddress;

  @NonNull
  public final RoboticButton btnSubmit;

  @NonNull
  public final ImageView closePayusingusdcDetails;

  @NonNull
  public final ConstraintLayout constraintGradiant;

  @NonNull
  public final ImageView countryFlag;

  @NonNull
  public final ProgressBar downloadProgress;

  @NonNull
  public final EditText edtTxtGiant;

  @NonNull
  public final LinearLayout headerView;

  @NonNull
  public final ImageView infoBlockchain;

  @NonNull
  public final ImageView ivCopyGuide;

  @NonNull
  public final ImageView ivGlobalSelector;

  @NonNull
  public final ImageView ivProvider;

  @NonNull
  public final ImageView ivProviderNew;

  @NonNull
  public final ImageView ivQRCode;

  @NonNull
  public final LinearLayout ivQRCodebg;

  @NonNull
  public final LinearLayout llDepositAddress;

  /**
   * Refers to the root view itself rather than to a descendant, so bind does no id lookup for it
   * and never reports it as missing.
   */
  @NonNull
  public final RelativeLayout mainLay;

  @NonNull
  public final LinearLayout rewardsLay;

  @NonNull
  public final LinearLayout selectBlockchain;

  @NonNull
  public final DMSansMediumTextview tvCountry;

  @NonNull
  public final RoboticMediumTextview tvDataPlan;

  @NonNull
  public final RoboticMediumTextview tvDataPlanHRF;

  @NonNull
  public final RoboticBoldTextview tvDepositAddress;

  @NonNull
  public final RoboticMediumTextview tvDuration;

  @NonNull
  public final RobotoRegularItalicTextview tvPaymentMessage;

  @NonNull
  public final RoboticBoldTextview tvPaymentStatus;

  @NonNull
  public final RoboticBoldTextview tvPaymentStatusUnsuccess;

  @NonNull
  public final DMSansMediumTextview tvProvider;

  @NonNull
  public final DMSansMediumTextview tvProviderLabel;

  @NonNull
  public final RoboticMediumTextview tvProviderName;

  @NonNull
  public final RoboticMediumTextview tvQtyCount;

  @NonNull
  public final RoboticBoldTextview tvRewards;

  @NonNull
  public final RoboticBoldTextview tvTermsCondition;

  @NonNull
  public final RoboticBoldTextview tvUSG;

  /**
   * Only stores the references and does no checks of its own. The non-null guarantee comes
   * entirely from bind, its one caller.
   */
  private FragmentPayWithusdcBinding(@NonNull RelativeLayout rootView,
      @NonNull RoboticButton btnGenerateDepositAddress, @NonNull RoboticButton btnSubmit,
      @NonNull ImageView closePayusingusdcDetails, @NonNull ConstraintLayout constraintGradiant,
      @NonNull ImageView countryFlag, @NonNull ProgressBar downloadProgress,
      @NonNull EditText edtTxtGiant, @NonNull LinearLayout headerView,
      @NonNull ImageView infoBlockchain, @NonNull ImageView ivCopyGuide,
      @NonNull ImageView ivGlobalSelector, @NonNull ImageView ivProvider,
      @NonNull ImageView ivProviderNew, @NonNull ImageView ivQRCode,
      @NonNull LinearLayout ivQRCodebg, @NonNull LinearLayout llDepositAddress,
      @NonNull RelativeLayout mainLay, @NonNull LinearLayout rewardsLay,
      @NonNull LinearLayout selectBlockchain, @NonNull DMSansMediumTextview tvCountry,
      @NonNull RoboticMediumTextview tvDataPlan, @NonNull RoboticMediumTextview tvDataPlanHRF,
      @NonNull RoboticBoldTextview tvDepositAddress, @NonNull RoboticMediumTextview tvDuration,
      @NonNull RobotoRegularItalicTextview tvPaymentMessage,
      @NonNull RoboticBoldTextview tvPaymentStatus,
      @NonNull RoboticBoldTextview tvPaymentStatusUnsuccess,
      @NonNull DMSansMediumTextview tvProvider, @NonNull DMSansMediumTextview tvProviderLabel,
      @NonNull RoboticMediumTextview tvProviderName, @NonNull RoboticMediumTextview tvQtyCount,
      @NonNull RoboticBoldTextview tvRewards, @NonNull RoboticBoldTextview tvTermsCondition,
      @NonNull RoboticBoldTextview tvUSG) {
    this.rootView = rootView;
    this.btnGenerateDepositAddress = btnGenerateDepositAddress;
    this.btnSubmit = btnSubmit;
    this.closePayusingusdcDetails = closePayusingusdcDetails;
    this.constraintGradiant = constraintGradiant;
    this.countryFlag = countryFlag;
    this.downloadProgress = downloadProgress;
    this.edtTxtGiant = edtTxtGiant;
    this.headerView = headerView;
    this.infoBlockchain = infoBlockchain;
    this.ivCopyGuide = ivCopyGuide;
    this.ivGlobalSelector = ivGlobalSelector;
    this.ivProvider = ivProvider;
    this.ivProviderNew = ivProviderNew;
    this.ivQRCode = ivQRCode;
    this.ivQRCodebg = ivQRCodebg;
    this.llDepositAddress = llDepositAddress;
    this.mainLay = mainLay;
    this.rewardsLay = rewardsLay;
    this.selectBlockchain = selectBlockchain;
    this.tvCountry = tvCountry;
    this.tvDataPlan = tvDataPlan;
    this.tvDataPlanHRF = tvDataPlanHRF;
    this.tvDepositAddress = tvDepositAddress;
    this.tvDuration = tvDuration;
    this.tvPaymentMessage = tvPaymentMessage;
    this.tvPaymentStatus = tvPaymentStatus;
    this.tvPaymentStatusUnsuccess = tvPaymentStatusUnsuccess;
    this.tvProvider = tvProvider;
    this.tvProviderLabel = tvProviderLabel;
    this.tvProviderName = tvProviderName;
    this.tvQtyCount = tvQtyCount;
    this.tvRewards = tvRewards;
    this.tvTermsCondition = tvTermsCondition;
    this.tvUSG = tvUSG;
  }

  /**
   * Meets the ViewBinding contract by returning the stored root, typed as RelativeLayout so
   * callers need no cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent with no attachment, so the inflater has no parent to turn the root's
   * layout_ attributes into LayoutParams. The caller must add the returned root to a container
   * itself.
   */
  @NonNull
  public static FragmentPayWithusdcBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null because addView is called on it. When it
   * is false, parent may be null and only shapes the root's layout params.
   */
  @NonNull
  public static FragmentPayWithusdcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, so the inflater returns the layout's own root
    // rather than parent, and that root is what bind needs to cast and search. Attaching is done
    // by hand below.
    View root = inflater.inflate(R.layout.fragment_pay_withusdc, parent, false);
    if (attachToParent) {
      // Attached before bind runs, so if a view is missing the exception is thrown with the root
      // already added to parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any tree whose root is a RelativeLayout holding the required ids, whether it came
   * from inflate or elsewhere. A root of another class fails with ClassCastException at the
   * mainLay cast, once the lookups before it have succeeded.
   */
  @NonNull
  public static FragmentPayWithusdcBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block so its id can be reported.
    int id;
    missingId: {
      id = R.id.btnGenerateDepositAddress;
      // Each lookup searches below rootView, and the generic result is cast to the declared type
      // on assignment. That type must match the view class in the layout, or this line throws
      // ClassCastException instead of the missing-view error. id is set before every lookup, so it
      // always names the one being tried.
      RoboticButton btnGenerateDepositAddress = ViewBindings.findChildViewById(rootView, id);
      if (btnGenerateDepositAddress == null) {
        break missingId;
      }

      // Example: if btnGenerateDepositAddress is found but btnSubmit is absent, id holds
      // R.id.btnSubmit when the break runs. The message then names btnSubmit, and no later lookup
      // is attempted.
      id = R.id.btnSubmit;
      RoboticButton btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.close_payusingusdc_details;
      ImageView closePayusingusdcDetails = ViewBindings.findChildViewById(rootView, id);
      if (closePayusingusdcDetails == null) {
        break missingId;
      }

      id = R.id.constraintGradiant;
      ConstraintLayout constraintGradiant = ViewBindings.findChildViewById(rootView, id);
      if (constraintGradiant == null) {
        break missingId;
      }

      id = R.id.country_flag;
      ImageView countryFlag = ViewBindings.findChildViewById(rootView, id);
      if (countryFlag == null) {
        break missingId;
      }

      id = R.id.downloadProgress;
      ProgressBar downloadProgress = ViewBindings.findChildViewById(rootView, id);
      if (downloadProgress == null) {
        break missingId;
      }

      id = R.id.edtTxtGiant;
      EditText edtTxtGiant = ViewBindings.findChildViewById(rootView, id);
      if (edtTxtGiant == null) {
        break missingId;
      }

      id = R.id.headerView;
      LinearLayout headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.info_blockchain;
      ImageView infoBlockchain = ViewBindings.findChildViewById(rootView, id);
      if (infoBlockchain == null) {
        break missingId;
      }

      id = R.id.ivCopyGuide;
      ImageView ivCopyGuide = ViewBindings.findChildViewById(rootView, id);
      if (ivCopyGuide == null) {
        break missingId;
      }

      id = R.id.ivGlobalSelector;
      ImageView ivGlobalSelector = ViewBindings.findChildViewById(rootView, id);
      if (ivGlobalSelector == null) {
        break missingId;
      }

      id = R.id.ivProvider;
      ImageView ivProvider = ViewBindings.findChildViewById(rootView, id);
      if (ivProvider == null) {
        break missingId;
      }

      id = R.id.ivProviderNew;
      ImageView ivProviderNew = ViewBindings.findChildViewById(rootView, id);
      if (ivProviderNew == null) {
        break missingId;
      }

      id = R.id.ivQRCode;
      ImageView ivQRCode = ViewBindings.findChildViewById(rootView, id);
      if (ivQRCode == null) {
        break missingId;
      }

      id = R.id.ivQRCodebg;
      LinearLayout ivQRCodebg = ViewBindings.findChildViewById(rootView, id);
      if (ivQRCodebg == null) {
        break missingId;
      }

      id = R.id.llDepositAddress;
      LinearLayout llDepositAddress = ViewBindings.findChildViewById(rootView, id);
      if (llDepositAddress == null) {
        break missingId;
      }

      // This cast sits between lookups but leaves id unchanged, so a failure here is a
      // ClassCastException, not the missing-view message.
      RelativeLayout mainLay = (RelativeLayout) rootView;

      id = R.id.rewards_lay;
      LinearLayout rewardsLay = ViewBindings.findChildViewById(rootView, id);
      if (rewardsLay == null) {
        break missingId;
      }

      id = R.id.select_blockchain;
      LinearLayout selectBlockchain = ViewBindings.findChildViewById(rootView, id);
      if (selectBlockchain == null) {
        break missingId;
      }

      id = R.id.tvCountry;
      DMSansMediumTextview tvCountry = ViewBindings.findChildViewById(rootView, id);
      if (tvCountry == null) {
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

      id = R.id.tvDepositAddress;
      RoboticBoldTextview tvDepositAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvDepositAddress == null) {
        break missingId;
      }

      id = R.id.tvDuration;
      RoboticMediumTextview tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tvPaymentMessage;
      RobotoRegularItalicTextview tvPaymentMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvPaymentMessage == null) {
        break missingId;
      }

      id = R.id.tvPaymentStatus;
      RoboticBoldTextview tvPaymentStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvPaymentStatus == null) {
        break missingId;
      }

      id = R.id.tvPaymentStatusUnsuccess;
      RoboticBoldTextview tvPaymentStatusUnsuccess = ViewBindings.findChildViewById(rootView, id);
      if (tvPaymentStatusUnsuccess == null) {
        break missingId;
      }

      id = R.id.tvProvider;
      DMSansMediumTextview tvProvider = ViewBindings.findChildViewById(rootView, id);
      if (tvProvider == null) {
        break missingId;
      }

      id = R.id.tvProviderLabel;
      DMSansMediumTextview tvProviderLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvProviderLabel == null) {
        break missingId;
      }

      id = R.id.tvProviderName;
      RoboticMediumTextview tvProviderName = ViewBindings.findChildViewById(rootView, id);
      if (tvProviderName == null) {
        break missingId;
      }

      id = R.id.tvQtyCount;
      RoboticMediumTextview tvQtyCount = ViewBindings.findChildViewById(rootView, id);
      if (tvQtyCount == null) {
        break missingId;
      }

      id = R.id.tvRewards;
      RoboticBoldTextview tvRewards = ViewBindings.findChildViewById(rootView, id);
      if (tvRewards == null) {
        break missingId;
      }

      id = R.id.tvTermsCondition;
      RoboticBoldTextview tvTermsCondition = ViewBindings.findChildViewById(rootView, id);
      if (tvTermsCondition == null) {
        break missingId;
      }

      id = R.id.tvUSG;
      RoboticBoldTextview tvUSG = ViewBindings.findChildViewById(rootView, id);
      if (tvUSG == null) {
        break missingId;
      }

      // Reached only when every lookup above returned non-null. The root is cast again here and is
      // also passed as mainLay, giving two references to one view.
      return new FragmentPayWithusdcBinding((RelativeLayout) rootView, btnGenerateDepositAddress,
          btnSubmit, closePayusingusdcDetails, constraintGradiant, countryFlag, downloadProgress,
          edtTxtGiant, headerView, infoBlockchain, ivCopyGuide, ivGlobalSelector, ivProvider,
          ivProviderNew, ivQRCode, ivQRCodebg, llDepositAddress, mainLay, rewardsLay,
          selectBlockchain, tvCountry, tvDataPlan, tvDataPlanHRF, tvDepositAddress, tvDuration,
          tvPaymentMessage, tvPaymentStatus, tvPaymentStatusUnsuccess, tvProvider, tvProviderLabel,
          tvProviderName, tvQtyCount, tvRewards, tvTermsCondition, tvUSG);
    }
    // getResourceName gives the full package:type/entry form, for example
    // "co.quadano.sdk:id/tvUSG", which makes the failing layout entry easy to find.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null so that the @NonNull return holds. Only the first missing
    // id in lookup order is reported, even if later ones are also absent, because the block exits
    // at the first null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
