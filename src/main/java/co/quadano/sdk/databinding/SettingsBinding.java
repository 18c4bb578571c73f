/*
 * Binds the views of the settings layout resource to typed, non-null fields, so callers can reach
 * them without their own lookups. A caller gets an instance in one of two ways: by inflating the
 * layout through one of the two inflate methods, which both end in bind, or by calling bind on a
 * root that is already inflated. bind looks up each required child id in turn, and at the first id
 * that finds no view it stops and throws a NullPointerException naming that id. An instance
 * therefore exists only when every field could be filled, and afterwards the binding just holds
 * the references and keeps no other state.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.RoboticBoldTextview;
import co.quadano.sdk.utils.RoboticEditText;
import co.quadano.sdk.utils.RoboticMediumTextview;
import co.quadano.sdk.utils.RoboticTextview;

/**
 * Every field is final and is set once by the private constructor, which only bind calls. Adding a
 * view to this binding means adding a field, a constructor parameter, an assignment and a lookup,
 * and passing the new argument at the matching position in the constructor call.
 */
public final class SettingsBinding implements ViewBinding {
  /**
   * The inflated root, returned by getRoot. bind fills it by casting the view it was given, so the
   * layout's top element must be a LinearLayout. It is the same object as rootLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Looked up by R.id.about. Like each field filled by an id lookup, it is non-null once
   * construction succeeds, because bind throws before the constructor whenever a lookup returns
   * null.
   */
  @NonNull
  public final RelativeLayout about;

  @NonNull
  public final RelativeLayout accountSummary;

  @NonNull
  public final RelativeLayout appSettings;

  @NonNull
  public final ImageView appSettingsArrow;

  @NonNull
  public final LinearLayout appSettingsView;

  /**
   * The generic lookup in bind casts the found view to this type at the assignment. A view of
   * another class under R.id.app_version therefore fails with ClassCastException instead of being
   * reported as missing.
   */
  @NonNull
  public final RoboticTextview appVersion;

  @NonNull
  public final RelativeLayout availableCreditLay;

  @NonNull
  public final ImageView cardDetailsArrow;

  @NonNull
  public final RelativeLayout cardDetailsLay;

  @NonNull
  public final RelativeLayout changePasscode;

  @NonNull
  public final RoboticMediumTextview closeMail;

  @NonNull
  public final RelativeLayout deleteAccountView;

  @NonNull
  public final ImageView deleteAccountViewArrow;

  @NonNull
  public final LinearLayout editMailLay;

  @NonNull
  public final TableRow emailActions;

  @NonNull
  public final RelativeLayout emailBanner;

  @NonNull
  public final ImageView emailEdit;

  @NonNull
  public final RoboticEditText emailId;

  @NonNull
  public final ImageView emailVerified;

  @NonNull
  public final RoboticMediumTextview emailVerifyText;

  @NonNull
  public final LinearLayout endLay;

  @NonNull
  public final RelativeLayout faceBook;

  @NonNull
  public final RelativeLayout faq;

  @NonNull
  public final RelativeLayout fingerPrintEnable;

  @NonNull
  public final LinearLayout ivFingerPrintEnableArrowLay;

  @NonNull
  public final SwitchCompat ivFingerPrintSwitch;

  @NonNull
  public final LinearLayout listRowLay;

  @NonNull
  public final RoboticTextview logOut;

  @NonNull
  public final RecyclerView lvSettings;

  @NonNull
  public final LinearLayout mailUpdateLay;

  @NonNull
  public final RoboticTextview mobileNo;

  @NonNull
  public final RelativeLayout moreMelreren;

  @NonNull
  public final ImageView moreMelrerenArrow;

  @NonNull
  public final LinearLayout moreMelrerenView;

  @NonNull
  public final ImageView multiDeviceArrow;

  @NonNull
  public final View multiDeviceLine;

  @NonNull
  public final RelativeLayout myAccount;

  @NonNull
  public final ImageView myAccountArrow;

  @NonNull
  public final LinearLayout myAccountView;

  @NonNull
  public final RelativeLayout myPlans;

  @NonNull
  public final RelativeLayout notificationAlert;

  /**
   * Typed LinearLayout, unlike each other field ending in Arrow, which is an ImageView. Code using
   * it gets container methods, not ImageView ones.
   */
  @NonNull
  public final LinearLayout notificationAlertArrow;

  @NonNull
  public final RoboticBoldTextview notificationBadge;

  @NonNull
  public final RelativeLayout permission;

  @NonNull
  public final ImageView portalArrow;

  @NonNull
  public final RelativeLayout portalUrl;

  @NonNull
  public final ImageView reviewArrow;

  @NonNull
  public final RelativeLayout reviewUs;

  /**
   * Not found by id: bind assigns the root view itself, cast to LinearLayout, so this field,
   * rootView and getRoot() all refer to one object.
   */
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final RelativeLayout security;

  @NonNull
  public final ImageView securityArrow;

  @NonNull
  public final LinearLayout securityView;

  @NonNull
  public final RelativeLayout sessionHistory;

  @NonNull
  public final FrameLayout settingsFrame;

  @NonNull
  public final LinearLayout settingsLay;

  @NonNull
  public final RelativeLayout support;

  @NonNull
  public final RoboticMediumTextview textViewTopBarTitle;

  @NonNull
  public final RoboticTextview tvMyPlans;

  @NonNull
  public final RoboticTextview tvPasscode;

  @NonNull
  public final RoboticMediumTextview txtHeader;

  /**
   * Last field in declaration order; it is also the last constructor parameter and the last lookup
   * in bind.
   */
  @NonNull
  public final ImageView whatsNew;

  /**
   * Takes one argument per field, in declaration order. The call in bind passes them by position,
   * so two parameters of the same type swapped at the call site would still compile but bind the
   * wrong views.
   */
  private SettingsBinding(@NonNull LinearLayout rootView, @NonNull RelativeLayout about,
      @NonNull RelativeLayout accountSummary, @NonNull RelativeLayout appSettings,
      @NonNull ImageView appSettingsArrow, @NonNull LinearLayout appSettingsView,
      @NonNull RoboticTextview appVersion, @NonNull RelativeLayout availableCreditLay,
      @NonNull ImageView cardDetailsArrow, @NonNull RelativeLayout cardDetailsLay,
      @NonNull RelativeLayout changePasscode, @NonNull RoboticMediumTextview closeMail,
      @NonNull RelativeLayout deleteAccountView, @NonNull ImageView deleteAccountViewArrow,
      @NonNull LinearLayout editMailLay, @NonNull TableRow emailActions,
      @NonNull RelativeLayout emailBanner, @NonNull ImageView emailEdit,
      @NonNull RoboticEditText emailId, @NonNull ImageView emailVerified,
      @NonNull RoboticMediumTextview emailVerifyText, @NonNull LinearLayout endLay,
      @NonNull RelativeLayout faceBook, @NonNull RelativeLayout faq,
      @NonNull RelativeLayout fingerPrintEnable, @NonNull LinearLayout ivFingerPrintEnableArrowLay,
      @NonNull SwitchCompat ivFingerPrintSwitch, @NonNull LinearLayout listRowLay,
      @NonNull RoboticTextview logOut, @NonNull RecyclerView lvSettings,
      @NonNull LinearLayout mailUpdateLay, @NonNull RoboticTextview mobileNo,
      @NonNull RelativeLayout moreMelreren, @NonNull ImageView moreMelrerenArrow,
      @NonNull LinearLayout moreMelrerenView, @NonNull ImageView multiDeviceArrow,
      @NonNull View multiDeviceLine, @NonNull RelativeLayout myAccount,
      @NonNull ImageView myAccountArrow, @NonNull LinearLayout myAccountView,
      @NonNull RelativeLayout myPlans, @NonNull RelativeLayout notificationAlert,
      @NonNull LinearLayout notificationAlertArrow, @NonNull RoboticBoldTextview notificationBadge,
      @NonNull RelativeLayout permission, @NonNull ImageView portalArrow,
      @NonNull RelativeLayout portalUrl, @NonNull ImageView reviewArrow,
      @NonNull RelativeLayout reviewUs, @NonNull LinearLayout rootLayout,
      @NonNull RelativeLayout security, @NonNull ImageView securityArrow,
      @NonNull LinearLayout securityView, @NonNull RelativeLayout sessionHistory,
      @NonNull FrameLayout settingsFrame, @NonNull LinearLayout settingsLay,
      @NonNull RelativeLayout support, @NonNull RoboticMediumTextview textViewTopBarTitle,
      @NonNull RoboticTextview tvMyPlans, @NonNull RoboticTextview tvPasscode,
      @NonNull RoboticMediumTextview txtHeader, @NonNull ImageView whatsNew) {
    // Plain assignments with no null checks; they rely on bind having rejected every null lookup
    // before this constructor runs.
    this.rootView = rootView;
    this.about = about;
    this.accountSummary = accountSummary;
    this.appSettings = appSettings;
    this.appSettingsArrow = appSettingsArrow;
    this.appSettingsView = appSettingsView;
    this.appVersion = appVersion;
    this.availableCreditLay = availableCreditLay;
    this.cardDetailsArrow = cardDetailsArrow;
    this.cardDetailsLay = cardDetailsLay;
    this.changePasscode = changePasscode;
    this.closeMail = closeMail;
    this.deleteAccountView = deleteAccountView;
    this.deleteAccountViewArrow = deleteAccountViewArrow;
    this.editMailLay = editMailLay;
    this.emailActions = emailActions;
    this.emailBanner = emailBanner;
    this.emailEdit = emailEdit;
    this.emailId = emailId;
    this.emailVerified = emailVerified;
    this.emailVerifyText = emailVerifyText;
    this.endLay = endLay;
    this.faceBook = faceBook;
    this.faq = faq;
    this.fingerPrintEnable = fingerPrintEnable;
    this.ivFingerPrintEnableArrowLay = ivFingerPrintEnableArrowLay;
    this.ivFingerPrintSwitch = ivFingerPrintSwitch;
    this.listRowLay = listRowLay;
    this.logOut = logOut;
    this.lvSettings = lvSettings;
    this.mailUpdateLay = mailUpdateLay;
    this.mobileNo = mobileNo;
    this.moreMelreren = moreMelreren;
    this.moreMelrerenArrow = moreMelrerenArrow;
    this.moreMelrerenView = moreMelrerenView;
    this.multiDeviceArrow = multiDeviceArrow;
    this.multiDeviceLine = multiDeviceLine;
    this.myAccount = myAccount;
    this.myAccountArrow = myAccountArrow;
    this.myAccountView = myAccountView;
    this.myPlans = myPlans;
    this.notificationAlert = notificationAlert;
    this.notificationAlertArrow = notificationAlertArrow;
    this.notificationBadge = notificationBadge;
    this.permission = permission;
    this.portalArrow = portalArrow;
    this.portalUrl = portalUrl;
    this.reviewArrow = reviewArrow;
    this.reviewUs = reviewUs;
    this.rootLayout = rootLayout;
    this.security = security;
    this.securityArrow = securityArrow;
    this.securityView = securityView;
    this.sessionHistory = sessionHistory;
    this.settingsFrame = settingsFrame;
    this.settingsLay = settingsLay;
    this.support = support;
    this.textViewTopBarTitle = textViewTopBarTitle;
    this.tvMyPlans = tvMyPlans;
    this.tvPasscode = tvPasscode;
    this.txtHeader = txtHeader;
    this.whatsNew = whatsNew;
  }

  /**
   * Satisfies ViewBinding by returning the top LinearLayout that bind received, which is the view
   * to add to a hierarchy or set as content.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflate(inflater, null, false). With no parent, LayoutInflater has nothing to
   * build LayoutParams from, so layout_ attributes on the settings layout's root element are not
   * applied to the returned root.
   */
  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates and binds in one step. parent may be null only when attachToParent is false, because
   * otherwise parent.addView is called on it and throws NullPointerException.
   */
  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false for attachToRoot even when attaching is wanted. A non-null parent still lets
    // the inflater generate LayoutParams for the root, while the explicit addView below does the
    // attaching. With true, the inflater would return the parent instead of the layout's root, and
    // bind would run on the wrong view.
    View root = inflater.inflate(R.layout.settings, parent, false);
    // addView runs before bind, so if bind then throws for a missing view, the inflated layout
    // stays attached to the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // Any exception from bind reaches the caller of inflate; no partly filled binding is returned.
    return bind(root);
  }

  /**
   * Accepts any view whose descendants hold every required id, and the view itself must be a
   * LinearLayout because it is cast for rootLayout and again at construction. The checks run in a
   * fixed order and stop at the first failure.
   */
  @NonNull
  public static SettingsBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that the first missing view can be reported below.
    int id;
    // Labeled block: each break missingId skips the rest of the block, including the constructor
    // call, and lands on the lines after it. The return at its end is the only way out of the
    // block without a break.
    missingId: {
      // Worked case: if about is present but account_summary is absent, this lookup succeeds and
      // id becomes R.id.account_summary. The next lookup returns null and the break fires, so the
      // message names account_summary, not any later id that might also be missing.
      id = R.id.about;
      RelativeLayout about = ViewBindings.findChildViewById(rootView, id);
      if (about == null) {
        // findChildViewById searches the views below the root for the id and returns null when
        // none matches; a null result is the only thing that triggers a break.
        break missingId;
      }

      id = R.id.account_summary;
      RelativeLayout accountSummary = ViewBindings.findChildViewById(rootView, id);
      if (accountSummary == null) {
        break missingId;
      }

      id = R.id.app_settings;
      RelativeLayout appSettings = ViewBindings.findChildViewById(rootView, id);
      if (appSettings == null) {
        break missingId;
      }

      id = R.id.app_settings_arrow;
      ImageView appSettingsArrow = ViewBindings.findChildViewById(rootView, id);
      if (appSettingsArrow == null) {
        break missingId;
      }

      id = R.id.app_settings_view;
      LinearLayout appSettingsView = ViewBindings.findChildViewById(rootView, id);
      if (appSettingsView == null) {
        break missingId;
      }

      id = R.id.app_version;
      RoboticTextview appVersion = ViewBindings.findChildViewById(rootView, id);
      if (appVersion == null) {
        break missingId;
      }

      id = R.id.available_credit_lay;
      RelativeLayout availableCreditLay = ViewBindings.findChildViewById(rootView, id);
      if (availableCreditLay == null) {
        break missingId;
      }

      id = R.id.card_details_arrow;
      ImageView cardDetailsArrow = ViewBindings.findChildViewById(rootView, id);
      if (cardDetailsArrow == null) {
        break missingId;
      }

      id = R.id.card_details_lay;
      RelativeLayout cardDetailsLay = ViewBindings.findChildViewById(rootView, id);
      if (cardDetailsLay == null) {
        break missingId;
      }

      id = R.id.change_passcode;
      RelativeLayout changePasscode = ViewBindings.findChildViewById(rootView, id);
      if (changePasscode == null) {
        break missingId;
      }

      id = R.id.close_mail;
      RoboticMediumTextview closeMail = ViewBindings.findChildViewById(rootView, id);
      if (closeMail == null) {
        break missingId;
      }

      id = R.id.deleteAccountView;
      RelativeLayout deleteAccountView = ViewBindings.findChildViewById(rootView, id);
      if (deleteAccountView == null) {
        break missingId;
      }

      id = R.id.deleteAccountView_arrow;
      ImageView deleteAccountViewArrow = ViewBindings.findChildViewById(rootView, id);
      if (deleteAccountViewArrow == null) {
        break missingId;
      }

      id = R.id.edit_mail_lay;
      LinearLayout editMailLay = ViewBindings.findChildViewById(rootView, id);
      if (editMailLay == null) {
        break missingId;
      }

      id = R.id.email_actions;
      // The view under R.id.email_actions must be a TableRow or a subclass of it, or the
      // assignment throws ClassCastException before the null check is reached.
      TableRow emailActions = ViewBindings.findChildViewById(rootView, id);
      if (emailActions == null) {
        break missingId;
      }

      id = R.id.email_banner;
      RelativeLayout emailBanner = ViewBindings.findChildViewById(rootView, id);
      if (emailBanner == null) {
        break missingId;
      }

      id = R.id.email_edit;
      ImageView emailEdit = ViewBindings.findChildViewById(rootView, id);
      if (emailEdit == null) {
        break missingId;
      }

      id = R.id.email_id;
      RoboticEditText emailId = ViewBindings.findChildViewById(rootView, id);
      if (emailId == null) {
        break missingId;
      }

      id = R.id.email_verified;
      ImageView emailVerified = ViewBindings.findChildViewById(rootView, id);
      if (emailVerified == null) {
        break missingId;
      }

      id = R.id.email_verify_text;
      RoboticMediumTextview emailVerifyText = ViewBindings.findChildViewById(rootView, id);
      if (emailVerifyText == null) {
        break missingId;
      }

      id = R.id.end_lay;
      LinearLayout endLay = ViewBindings.findChildViewById(rootView, id);
      if (endLay == null) {
        break missingId;
      }

      id = R.id.face_book;
      RelativeLayout faceBook = ViewBindings.findChildViewById(rootView, id);
      if (faceBook == null) {
        break missingId;
      }

      id = R.id.faq;
      RelativeLayout faq = ViewBindings.findChildViewById(rootView, id);
      if (faq == null) {
        break missingId;
      }

      id = R.id.finger_print_enable;
      RelativeLayout fingerPrintEnable = ViewBindings.findChildViewById(rootView, id);
      if (fingerPrintEnable == null) {
        break missingId;
      }

      id = R.id.iv_finger_print_enable_arrow_lay;
      LinearLayout ivFingerPrintEnableArrowLay = ViewBindings.findChildViewById(rootView, id);
      if (ivFingerPrintEnableArrowLay == null) {
        break missingId;
      }

      id = R.id.iv_finger_print_switch;
      // The switch's checked state is neither read nor set during binding, so its initial state is
      // whatever the layout declares.
      SwitchCompat ivFingerPrintSwitch = ViewBindings.findChildViewById(rootView, id);
      if (ivFingerPrintSwitch == null) {
        break missingId;
      }

      id = R.id.list_row_lay;
      LinearLayout listRowLay = ViewBindings.findChildViewById(rootView, id);
      if (listRowLay == null) {
        break missingId;
      }

      id = R.id.log_out;
      RoboticTextview logOut = ViewBindings.findChildViewById(rootView, id);
      if (logOut == null) {
        break missingId;
      }

      id = R.id.lv_settings;
      // Bound like any other child; bind attaches no adapter to it.
      RecyclerView lvSettings = ViewBindings.findChildViewById(rootView, id);
      if (lvSettings == null) {
        break missingId;
      }

      id = R.id.mail_update_lay;
      LinearLayout mailUpdateLay = ViewBindings.findChildViewById(rootView, id);
      if (mailUpdateLay == null) {
        break missingId;
      }

      id = R.id.mobile_no;
      RoboticTextview mobileNo = ViewBindings.findChildViewById(rootView, id);
      if (mobileNo == null) {
        break missingId;
      }

      id = R.id.more_melreren;
      RelativeLayout moreMelreren = ViewBindings.findChildViewById(rootView, id);
      if (moreMelreren == null) {
        break missingId;
      }

      id = R.id.more_melreren_arrow;
      ImageView moreMelrerenArrow = ViewBindings.findChildViewById(rootView, id);
      if (moreMelrerenArrow == null) {
        break missingId;
      }

      id = R.id.more_melreren_view;
      LinearLayout moreMelrerenView = ViewBindings.findChildViewById(rootView, id);
      if (moreMelrerenView == null) {
        break missingId;
      }

      id = R.id.multi_device_arrow;
      ImageView multiDeviceArrow = ViewBindings.findChildViewById(rootView, id);
      if (multiDeviceArrow == null) {
        break missingId;
      }

      id = R.id.multi_device_line;
      // Typed as plain View, so any view class under R.id.multi_device_line passes this lookup
      // without a cast failure.
      View multiDeviceLine = ViewBindings.findChildViewById(rootView, id);
      if (multiDeviceLine == null) {
        break missingId;
      }

      id = R.id.my_account;
      RelativeLayout myAccount = ViewBindings.findChildViewById(rootView, id);
      if (myAccount == null) {
        break missingId;
      }

      id = R.id.my_account_arrow;
      ImageView myAccountArrow = ViewBindings.findChildViewById(rootView, id);
      if (myAccountArrow == null) {
        break missingId;
      }

      id = R.id.my_account_view;
      LinearLayout myAccountView = ViewBindings.findChildViewById(rootView, id);
      if (myAccountView == null) {
        break missingId;
      }

      id = R.id.my_plans;
      RelativeLayout myPlans = ViewBindings.findChildViewById(rootView, id);
      if (myPlans == null) {
        break missingId;
      }

      id = R.id.notification_alert;
      RelativeLayout notificationAlert = ViewBindings.findChildViewById(rootView, id);
      if (notificationAlert == null) {
        break missingId;
      }

      id = R.id.notification_alert_arrow;
      LinearLayout notificationAlertArrow = ViewBindings.findChildViewById(rootView, id);
      if (notificationAlertArrow == null) {
        break missingId;
      }

      id = R.id.notification_badge;
      RoboticBoldTextview notificationBadge = ViewBindings.findChildViewById(rootView, id);
      if (notificationBadge == null) {
        break missingId;
      }

      id = R.id.permission;
      RelativeLayout permission = ViewBindings.findChildViewById(rootView, id);
      if (permission == null) {
        break missingId;
      }

      id = R.id.portal_arrow;
      ImageView portalArrow = ViewBindings.findChildViewById(rootView, id);
      if (portalArrow == null) {
        break missingId;
      }

      id = R.id.portal_url;
      RelativeLayout portalUrl = ViewBindings.findChildViewById(rootView, id);
      if (portalUrl == null) {
        break missingId;
      }

      id = R.id.review_arrow;
      ImageView reviewArrow = ViewBindings.findChildViewById(rootView, id);
      if (reviewArrow == null) {
        break missingId;
      }

      id = R.id.review_us;
      RelativeLayout reviewUs = ViewBindings.findChildViewById(rootView, id);
      if (reviewUs == null) {
        break missingId;
      }

      // The root is taken directly instead of by id. This cast throws ClassCastException when the
      // root is not a LinearLayout, and it runs only after every lookup above has passed, so a
      // missing earlier view is reported first.
      LinearLayout rootLayout = (LinearLayout) rootView;

      // Lookups resume after the root cast. The order of these statements decides which id is
      // reported when several views are absent.
      id = R.id.security;
      RelativeLayout security = ViewBindings.findChildViewById(rootView, id);
      if (security == null) {
        break missingId;
      }

      id = R.id.security_arrow;
      ImageView securityArrow = ViewBindings.findChildViewById(rootView, id);
      if (securityArrow == null) {
        break missingId;
      }

      id = R.id.security_view;
      LinearLayout securityView = ViewBindings.findChildViewById(rootView, id);
      if (securityView == null) {
        break missingId;
      }

      id = R.id.session_history;
      RelativeLayout sessionHistory = ViewBindings.findChildViewById(rootView, id);
      if (sessionHistory == null) {
        break missingId;
      }

      id = R.id.settings_frame;
      FrameLayout settingsFrame = ViewBindings.findChildViewById(rootView, id);
      if (settingsFrame == null) {
        break missingId;
      }

      id = R.id.settings_lay;
      LinearLayout settingsLay = ViewBindings.findChildViewById(rootView, id);
      if (settingsLay == null) {
        break missingId;
      }

      id = R.id.support;
      RelativeLayout support = ViewBindings.findChildViewById(rootView, id);
      if (support == null) {
        break missingId;
      }

      id = R.id.textView_top_bar_title;
      RoboticMediumTextview textViewTopBarTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTopBarTitle == null) {
        break missingId;
      }

      id = R.id.tv_my_plans;
      RoboticTextview tvMyPlans = ViewBindings.findChildViewById(rootView, id);
      if (tvMyPlans == null) {
        break missingId;
      }

      id = R.id.tv_passcode;
      RoboticTextview tvPasscode = ViewBindings.findChildViewById(rootView, id);
      if (tvPasscode == null) {
        break missingId;
      }

      id = R.id.txtHeader;
      RoboticMediumTextview txtHeader = ViewBindings.findChildViewById(rootView, id);
      if (txtHeader == null) {
        break missingId;
      }

      // Last required lookup; reaching the return below means every id lookup in the block found a
      // view.
      id = R.id.whats_new;
      ImageView whatsNew = ViewBindings.findChildViewById(rootView, id);
      if (whatsNew == null) {
        break missingId;
      }

      // Arguments are positional and must follow the constructor's parameter order. rootView is
      // cast here again, the same cast already done for rootLayout, so the first argument and
      // rootLayout are the same object.
      return new SettingsBinding((LinearLayout) rootView, about, accountSummary, appSettings,
          appSettingsArrow, appSettingsView, appVersion, availableCreditLay, cardDetailsArrow,
          cardDetailsLay, changePasscode, closeMail, deleteAccountView, deleteAccountViewArrow,
          editMailLay, emailActions, emailBanner, emailEdit, emailId, emailVerified,
          emailVerifyText, endLay, faceBook, faq, fingerPrintEnable, ivFingerPrintEnableArrowLay,
          ivFingerPrintSwitch, listRowLay, logOut, lvSettings, mailUpdateLay, mobileNo,
          moreMelreren, moreMelrerenArrow, moreMelrerenView, multiDeviceArrow, multiDeviceLine,
          myAccount, myAccountArrow, myAccountView, myPlans, notificationAlert,
          notificationAlertArrow, notificationBadge, permission, portalArrow, portalUrl,
          reviewArrow, reviewUs, rootLayout, security, securityArrow, securityView, sessionHistory,
          settingsFrame, settingsLay, support, textViewTopBarTitle, tvMyPlans, tvPasscode,
          txtHeader, whatsNew);
    }
    // Reached only through a break, with id holding the resource id of the first view not found.
    // getResourceName turns it into the full package:type/entry name, and it throws
    // Resources.NotFoundException if the id is unknown to the root's resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means callers never receive a binding with unset fields. The message ends with
    // the resource name from the line above, for example the account_summary entry in the worked
    // case.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
