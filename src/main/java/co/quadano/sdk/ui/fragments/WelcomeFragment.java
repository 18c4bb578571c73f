/*
 * Runs the sign-in onboarding. It shows a five-page swipeable walkthrough, then a phone entry
 * preview that expands into a number form when touched. The form requests an SMS code through a
 * Retrofit TokenServerApi and opens a code-entry screen, which checks the code and then posts the
 * number to "device/findDevice". That reply decides between the password screen and the
 * registration screen. The nested fragments are created through the static getters and move
 * forward through add or replace transactions on R.id.shareg_main_container. They share state
 * through default SharedPreferences ("run_first", "reg_new_no", the auth phone and token keys) and
 * static members of ShareGApplication. The data that must reach the code screen travels in the
 * argument Bundle keys "countryCode" and "phNo".
 */
package co.quadano.sdk.ui.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.ChangeBounds;
import androidx.transition.Slide;
import androidx.transition.Transition;
import androidx.transition.TransitionInflater;
import androidx.viewpager.widget.ViewPager;

import co.quadano.sdk.R;
import co.quadano.sdk.RoomDataBase.MelrerenDB;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.adapters.FragmentAdapter;
import co.quadano.sdk.network.NetworkTask;
import co.quadano.sdk.network.TokenServerApi;
import co.quadano.sdk.pojo.TokenServerResponse;
import co.quadano.sdk.pojo.VerifyModel;
import co.quadano.sdk.utils.ConnectionUtils;
import co.quadano.sdk.utils.Constants;
import co.quadano.sdk.utils.KeyboardHelper;
import co.quadano.sdk.utils.MobileNumberBackListener;
import co.quadano.sdk.utils.UserInterface;

import com.hbb20.CountryCodePicker;
import com.fendatro.smartconnect.SolleVel;
import com.mukesh.OnOtpCompletionListener;
import com.mukesh.OtpView;
import com.segment.analytics.Properties;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds only static factory methods and nested fragment classes. The private constructor below
 * keeps it from being instantiated, so every screen is obtained through a getter.
 */
public class WelcomeFragment {

    /**
     * Every call builds a fresh walkthrough/login fragment, so callers never share state between
     * two transactions.
     */
    public static Fragment getMain() {
        return new Singleton.main();
    }

    /**
     * Returns a new phone-entry preview screen; its touch handlers open the real number form in
     * MobileNumberPage.
     */
    public static Fragment getWalkThroughWithMobile() {
        Fragment fragment = new Singleton.mainWalkThroughWithMobile();
        return fragment;
    }

    /**
     * The getter name and the class differ: getThird returns firstPage, which inflates
     * welcome_first. Callers get the page that the class maps to, not the one the getter number
     * suggests.
     */
    public static Fragment getThird() {
        return new Singleton.firstPage();
    }

    /**
     * getFirst returns forthPage, which inflates welcome_forth; the getter numbering does not
     * follow the class numbering.
     */
    public static Fragment getFirst() {
        return new Singleton.forthPage();
    }

    /**
     * Returns a new secondPage, whose view is welcome_second.
     */
    public static Fragment getSecond() {
        return new Singleton.secondPage();
    }

    /**
     * getFourth returns thirdPage, which inflates welcome_third.
     */
    public static Fragment getFourth() {
        return new Singleton.thirdPage();
    }

    /**
     * Returns a new fifthPage, the last walkthrough page, which inflates welcome_fifth.
     */
    public static Fragment getFifth() {
        return new Singleton.fifthPage();
    }

    /**
     * The bundle becomes the fragment's arguments, and OtpPage.onCreateView reads "countryCode"
     * and "phNo" from it with no null check. Callers must therefore pass a non-null bundle holding
     * both strings, as onOTPSend does.
     */
    public static Fragment getOTPeEnter(Bundle bundle) {
        Fragment fragment = new Singleton.OtpPage();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * No instances are ever needed, because all entry points are static.
     */
    private WelcomeFragment() {

    }

    /**
     * Only a namespace for static nested fragments. It holds no fields of its own, and each
     * factory returns a new fragment instead of a shared one.
     */
    public static class Singleton {

        /*Login/Welcome screen Fragment*/
        public static class main extends Fragment {
            /**
             * Pager that hosts the walkthrough pages; it is given its adapter in onCreateView
             * before the indicator is bound to it.
             */
            private ViewPager mPager;
            /**
             * The pager adapter, which provides the pages to the view pager widget.
             */
            private FragmentAdapter mAdapter;
            /**
             * Set in onCreate from the hosting activity's Application, which must be a
             * ShareGApplication or the cast throws ClassCastException.
             */
            public ShareGApplication shareGApplication;
            public TextView tv_policy, tv_terms_cond;
            /**
             * Dot indicator that follows mPager; it needs the pager to already have an adapter
             * when setViewPager is called.
             */
            PageIndicator mIndicator;
            /**
             * Get-started button; its click runs getStarted, which leaves the walkthrough for the
             * phone verification flow.
             */
            public Button done;

            @Override
            public void onResume() {
                super.onResume();
            }

            @Override
            public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // Cached here because onCreate runs before onCreateView, so the field is ready by
                // the time any click handler could run.
                shareGApplication = (ShareGApplication) getActivity().getApplication();
            }

            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {

                // attachToRoot is false because the fragment manager attaches the returned view to
                // the container itself; passing true would add it twice.
                View view = inflater.inflate(R.layout.welcome_fragment, container, false);

                // creating adapter for view pager
                mAdapter = new FragmentAdapter(getChildFragmentManager(), 5);
                // The pager gets its adapter before the indicator is bound at the setViewPager
                // call, because the indicator reads the pager's adapter at bind time. Swapping
                // these steps would leave the indicator without pages. The adapter uses the child
                // fragment manager, so the walkthrough pages live and die with this fragment.
                mPager = (ViewPager) view.findViewById(R.id.pager);
                mPager.setAdapter(mAdapter);
                mIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
                mIndicator.setViewPager(mPager);
                tv_terms_cond = (TextView) view.findViewById(R.id.tv_terms_cond);
                tv_policy = (TextView) view.findViewById(R.id.tv_policy);
                // OR-ing UNDERLINE_TEXT_FLAG into the current flags keeps any paint flags the
                // layout already set and only adds the underline that marks the text as a link.
                tv_policy.setPaintFlags(tv_policy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                tv_terms_cond.setPaintFlags(tv_terms_cond.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                done = (Button) view.findViewById(R.id.b_ok);
                // "run_first" is written as true every time this view is created, not once per
                // install. commit() writes synchronously and its boolean result is ignored.
                SharedPreferences.Editor spe = PreferenceManager
                        .getDefaultSharedPreferences(getActivity()).edit();
                spe.putBoolean("run_first", true);
                spe.commit();
                // Each lambda delegates to a private method; the terms and policy handlers differ
                // only in the event they log and the boolean passed to
                // TermsAndConditionsAndPrivacyPolicy.getInstance.
                done.setOnClickListener(view1 -> getStarted());
                tv_terms_cond.setOnClickListener(view1 -> onDisplayTerms());
                tv_policy.setOnClickListener(view1 -> onDisplayPrivacy());
                return view;
            }

            /**
             * Logs a privacy-policy screen event, then shows the policy page over the walkthrough.
             * Any exception from building or sending the analytics event is printed and swallowed,
             * so the navigation below still happens.
             */
            private void onDisplayPrivacy() {
                try {
                    Properties properties = new Properties();
                    Properties properties2 = new Properties();
                    properties2.put("Build Type", "production");
                    properties2.put("Version", ShareGApplication.getVersion());
                    properties.put("Event Properties", properties2);
                    properties.put("Event Description", "Walkthrough - Privacy Policy");
                    properties.put("Screen Name", "Walkthrough - Privacy Policy");
                    UserInterface.addSegmentSceenProperties("View Privacy Policy", properties);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The transaction goes through the fragment manager exposed by ShareGApplication,
                // not this fragment's own manager. addToBackStack("") lets back return to the
                // walkthrough. commitAllowingStateLoss avoids an exception after state is saved,
                // but the change may be dropped if the activity is later restored.
                FragmentManager fragmentManager = ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.shareg_main_container, TermsAndConditionsAndPrivacyPolicy.getInstance(true)).addToBackStack("").commitAllowingStateLoss();
            }

            /**
             * Same shape as onDisplayPrivacy, but it logs a terms-of-service event and passes
             * false to getInstance, which selects the terms content instead of the policy.
             */
            private void onDisplayTerms() {
                try {
                    Properties properties = new Properties();
                    Properties properties2 = new Properties();
                    properties2.put("Build Type", "production");
                    properties2.put("Version", ShareGApplication.getVersion());
                    properties.put("Event Properties", properties2);
                    properties.put("Event Description", "Walkthrough - Terms of Service");
                    properties.put("Screen Name", "Walkthrough - Terms of Service");
                    UserInterface.addSegmentSceenProperties("View TOS", properties);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                FragmentManager fragmentManager = ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.shareg_main_container, TermsAndConditionsAndPrivacyPolicy.getInstance(false)).addToBackStack("").commitAllowingStateLoss();
            }

            /**
             * Logs the get-started tap, then replaces the walkthrough with a phone-entry screen.
             * There is no addToBackStack, so back does not return to the walkthrough.
             */
            private void getStarted() {
                try {
                    Properties properties = new Properties();
                    Properties properties2 = new Properties();
                    properties2.put("Build Type", "production");
                    properties2.put("Version", ShareGApplication.getVersion());
                    properties.put("Event Properties", properties2);
                    properties.put("Event Description", "Get Started");
                    UserInterface.addSegmentSceenProperties("Tapped Get Started", properties);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Constants.IS_TWILIO picks MainOTPVerification.getMobileEnter(); otherwise
                // KaleyraMobileOTPVerification.getMobileEnter() is used. Both go into the same
                // container with a plain commit(), which throws IllegalStateException if run after
                // the activity saved its state.
                if (Constants.IS_TWILIO)

                    getFragmentManager().beginTransaction().replace(R.id.shareg_main_container, MainOTPVerification.getMobileEnter()).commit();

                else
                    getFragmentManager().beginTransaction().replace(R.id.shareg_main_container,KaleyraMobileOTPVerification.getMobileEnter()).commit();


            }
        }

        /**
         * Preview screen showing a disabled phone row. The first touch on the number, its row or
         * the backdrop adds MobileNumberPage with shared-element transitions, and a touch on
         * scan_qr adds NewDeviceFromSharedCredits instead. btnTouched lets only one of these
         * navigations start per visit, and the application-wide back listener re-arms it.
         */
        public static class mainWalkThroughWithMobile extends Fragment {
            LinearLayout llphone, ph_layout;
            TextView phone_number;
            RelativeLayout uber, enter_lay;
            TextView tvMoving;
            ImageView ivBack;
            LinearLayout llInfo;
            CountryCodePicker ccp;
            /**
             * Guard against duplicate transactions. Touch listeners fire for down, move and up
             * events alike, so without this flag a single tap could push several fragments. It is
             * cleared in onCreateView and by the back listener registered there.
             */
            Boolean btnTouched = false;
            TextView scan_qr, get_started_msg;
            RelativeLayout touchable_lay;

            @Override
            public void onResume() {
                super.onResume();
            }

            @Override
            public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
            }

            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
                View view = inflater.inflate(R.layout.activity_mobile_validation, container, false);
                llInfo = (LinearLayout) view.findViewById(R.id.llInfo);
                tvMoving = (TextView) view.findViewById(R.id.tvMoving);
                uber = (RelativeLayout) view.findViewById(R.id.ivUberLogo);
                llphone = (LinearLayout) view.findViewById(R.id.llphone);
                phone_number = (TextView) view.findViewById(R.id.phone_number);
                enter_lay = (RelativeLayout) view.findViewById(R.id.enter_lay);
                ph_layout = (LinearLayout) view.findViewById(R.id.ph_layout);
                ccp = (CountryCodePicker) view.findViewById(R.id.ccp);
                scan_qr = (TextView) view.findViewById(R.id.scan_qr);
                get_started_msg = (TextView) view.findViewById(R.id.get_started_msg);
                // The picker fills in a country on its own, because the user cannot change it
                // here.
                ccp.setAutoDetectedCountry(true);
                // Reset on every view creation, because the fragment instance survives while its
                // view is torn down and rebuilt when it comes back from the back stack.
                btnTouched = false;

                // setStatusBarColor exists only from API 21, so older devices keep the default
                // status bar.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getActivity().getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(getResources().getColor(R.color.tab_select, null));
                }
                // Whether the get-started message shows is read from a static ShareGApplication
                // flag each time the view is built.
                if (ShareGApplication.getGetStartedMessageShow()) {
                    get_started_msg.setVisibility(View.VISIBLE);
                } else {
                    get_started_msg.setVisibility(View.GONE);
                }
                // The picker is display only on this screen; the editable picker is on
                // MobileNumberPage.
                ccp.setEnabled(false);
                ccp.setClickable(false);

                ivBack = (ImageView) view.findViewById(R.id.ivback);

                // Alpha 0 hides the back arrow while keeping its layout space, so it can still act
                // as the "transition_arrow" shared element.
                ivBack.setImageAlpha(0);

                // Registers a single application-wide listener, so the most recently created
                // instance replaces any earlier one. MobileNumberPage.onDestroy calls
                // onBackPressed(true), so leaving the number form re-enables the touch handlers
                // here, restores the status bar colour and plays the arrow slide.
                ShareGApplication.setMobileNumberBackListener(new MobileNumberBackListener() {
                    @Override
                    public void onBackPressed(Boolean isPress) {
                        try {
                            // Only a true flag triggers the reset, and a null ivBack means the
                            // view was never created, so nothing is animated.
                            if (isPress) {
                                if (ivBack != null) {
                                    btnTouched = false;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        Window window = getActivity().getWindow();
                                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                        window.setStatusBarColor(getResources().getColor(R.color.tab_select, null));
                                    }
                                    // The arrow is made visible only while slide_left runs and is
                                    // hidden again when it ends, so it appears to slide away as
                                    // the number form closes.
                                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left);
                                    animation.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                            ivBack.setImageAlpha(255);
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            ivBack.setImageAlpha(0);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });
                                    ivBack.startAnimation(animation);

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

                touchable_lay = (RelativeLayout) view.findViewById(R.id.touchable_lay);
                // Returning false passes the event on to the view's normal handling, so this
                // listener only watches touches. The btnTouched check turns the first event of a
                // touch into one startTransition call.
                phone_number.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (!btnTouched) {
                            btnTouched = true;
                            startTransition();
                        }
                        return false;
                    }
                });
                // Same one-shot guard as the phone_number listener, so a touch anywhere on the row
                // opens the number form.
                ph_layout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (!btnTouched) {
                            btnTouched = true;
                            startTransition();
                        }
                        return false;
                    }
                });
                // The backdrop behaves like the number and its row, so a touch anywhere on it
                // opens the number form once.
                touchable_lay.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (!btnTouched) {
                            btnTouched = true;
                            startTransition();
                        }
                        return false;
                    }
                });

                // Shares btnTouched with the other three listeners. Once this opens
                // NewDeviceFromSharedCredits, touches on the number row do nothing until the flag
                // is reset.
                scan_qr.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (!btnTouched) {
                            btnTouched = true;

                            try {

                                // Unlike the walkthrough events, this one also carries
                                // ShareGApplication.getUniqueID() under "User_key". Analytics
                                // failures are printed and do not stop the navigation.
                                Properties properties = new Properties();
                                Properties properties2 = new Properties();
                                properties2.put("Build Type", "production");
                                properties2.put("Version", ShareGApplication.getVersion());
                                properties2.put("User_key", ShareGApplication.getUniqueID());

                                properties.put("Event Properties", properties2);
                                properties.put("Event Description", "Tapped Link This Device");
                                properties.put("Screen Name", "Mobile Number Verification");

                                UserInterface.addSegmentSceenProperties("Tapped Link This Device", properties);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            // The new fragment receives the same transition set-up and shared
                            // elements as in startTransition.
                            Fragment newFragment = new NewDeviceFromSharedCredits();

                            // Three transitions are inflated: one image transform for the
                            // shared-element return, and two separate slide_bottom instances, for
                            // this fragment's exit and the new fragment's enter. Only the enter
                            // one gets enterTransitionListener, which changes the status bar once
                            // the new page has slid in.
                            Transition changeImageTransform = TransitionInflater.from(getActivity()).
                                    inflateTransition(R.transition.change_image_transform);
                            Transition explodeTransform = TransitionInflater.from(getActivity()).
                                    inflateTransition(android.R.transition.slide_bottom);
                            Transition explodeTransformEnter = TransitionInflater.from(getActivity()).
                                    inflateTransition(android.R.transition.slide_bottom);
                            explodeTransformEnter.addListener(enterTransitionListener);
                            mainWalkThroughWithMobile.this.setSharedElementReturnTransition(changeImageTransform);
                            mainWalkThroughWithMobile.this.setExitTransition(explodeTransform);
                            newFragment.setSharedElementEnterTransition(changeImageTransform);
                            newFragment.setEnterTransition(explodeTransformEnter);
                            // This second setSharedElementEnterTransition call replaces the value
                            // set just above, so the shared elements move with ChangeBounds on
                            // entry while changeImageTransform still applies on return.
                            newFragment.setSharedElementEnterTransition(new ChangeBounds());

                            // add keeps this fragment under the new one, which is why its view can
                            // be shown again on back. The transition names passed to
                            // addSharedElement must match the transitionName values in the target
                            // layout, or those views will not animate between screens. The entry
                            // is put on the back stack as "OTP_Main".
                            mainWalkThroughWithMobile.this.getFragmentManager().beginTransaction()
                                    .add(R.id.shareg_main_container, newFragment)
                                    .addSharedElement(enter_lay, "enter_lay")
                                    .addSharedElement(tvMoving, "transition_tvPhoneNo")
                                    .addSharedElement(ivBack, "transition_arrow")
                                    .addToBackStack("OTP_Main")
                                    .commitAllowingStateLoss();
                        }
                        return false;
                    }
                });


                return view;
            }

            /**
             * Fires when the new page's enter transition finishes. The status bar turns white only
             * if btnTouched is still set, so a transition ending after a reset leaves the colour
             * alone.
             */
            Transition.TransitionListener enterTransitionListener = new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {

                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    // btnTouched stays true from the touch that started navigation until the back
                    // listener clears it.
                    if (btnTouched) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Window window = getActivity().getWindow();
                            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                            window.setStatusBarColor(getResources().getColor(R.color.white, null));
                        }
                    }
                }

                @Override
                public void onTransitionCancel(Transition transition) {

                }

                @Override
                public void onTransitionPause(Transition transition) {

                }

                @Override
                public void onTransitionResume(Transition transition) {

                }
            };


            /**
             * Builds MobileNumberPage and adds it over this screen with the same transitions,
             * shared elements and "OTP_Main" back-stack name as the scan_qr path. It is called
             * only after btnTouched has been set by one of the touch listeners.
             */
            void startTransition() {

                Fragment newFragment = new MobileNumberPage();

                Transition changeImageTransform = TransitionInflater.from(getActivity()).
                        inflateTransition(R.transition.change_image_transform);
                Transition explodeTransform = TransitionInflater.from(getActivity()).
                        inflateTransition(android.R.transition.slide_bottom);
                Transition explodeTransformEnter = TransitionInflater.from(getActivity()).
                        inflateTransition(android.R.transition.slide_bottom);
                explodeTransformEnter.addListener(enterTransitionListener);
                // The return and exit transitions are set on this fragment, while the enter ones
                // are set on the new fragment; the shared-element return animation runs when the
                // back stack pops.
                this.setSharedElementReturnTransition(changeImageTransform);
                this.setExitTransition(explodeTransform);
                newFragment.setSharedElementEnterTransition(changeImageTransform);
                newFragment.setEnterTransition(explodeTransformEnter);
                // Replaces the changeImageTransform enter transition set just above, so
                // ChangeBounds is the one that takes effect.
                newFragment.setSharedElementEnterTransition(new ChangeBounds());

                this.getFragmentManager().beginTransaction()
                        .add(R.id.shareg_main_container, newFragment)
                        .addSharedElement(enter_lay, "enter_lay")
                        .addSharedElement(tvMoving, "transition_tvPhoneNo")
                        .addSharedElement(ivBack, "transition_arrow")
                        .addToBackStack("OTP_Main")
                        .commitAllowingStateLoss();
            }
        }

        /**
         * Editable number form that checks the typed number, requests an SMS code through
         * TokenServerApi.getOTP, and adds OtpPage with the chosen country code and full number.
         */
        public static class MobileNumberPage extends Fragment {
            LinearLayout llPhone, ph_layout, enter_lay;
            EditText phone_number;
            TextView ph_label;
            CountryCodePicker ccp;
            /**
             * verify_via_sms_button is an ImageView used as the submit control; ivBack is the
             * arrow shared with the preview screen.
             */
            ImageView verify_via_sms_button, ivBack;
            TextView tvMoving, error_message;
            /**
             * Built once in onCreateView by initTokenServerApi, before any click can call getOTP.
             */
            private TokenServerApi tokenServerApi;
            /**
             * Only exitTransitionListener reads it, to keep the form opaque while the phone row
             * slides out.
             */
            RelativeLayout rootFrame;

            @Override
            public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
            }

            /**
             * Calling the application-wide back listener here is what re-enables the preview
             * screen's touch handlers once this form is removed. Without it btnTouched stays true
             * and the preview stops responding.
             */
            @Override
            public void onDestroy() {
                super.onDestroy();
                if (ShareGApplication.getMobileNumberBackListener() != null)
                    ShareGApplication.getMobileNumberBackListener().onBackPressed(true);
            }

            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
                View view = inflater.inflate(R.layout.activity_login_with_phone, container, false);

                llPhone = (LinearLayout) view.findViewById(R.id.llphone);
                rootFrame = (RelativeLayout) view.findViewById(R.id.rootFrame);
                tvMoving = (TextView) view.findViewById(R.id.tvMoving);
                ivBack = (ImageView) view.findViewById(R.id.ivback);
                enter_lay = (LinearLayout) view.findViewById(R.id.enter_lay);
                phone_number = (EditText) view.findViewById(R.id.phone_number);
                verify_via_sms_button = (ImageView) view.findViewById(R.id.verify_via_sms_button);
                ph_label = (TextView) view.findViewById(R.id.ph_label);
                ph_layout = (LinearLayout) view.findViewById(R.id.ph_layout);
                error_message = (TextView) view.findViewById(R.id.error_message);

                ccp = (CountryCodePicker) view.findViewById(R.id.ccp);
                ccp.setAutoDetectedCountry(true);
                // ADJUST_RESIZE shrinks the activity layout when the keyboard opens, so the submit
                // button stays above it. The mode is set on the shared window and stays in effect
                // for later screens.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                // The arrow is made visible and slid in because on the preview screen it was kept
                // at alpha 0.
                ivBack.setImageAlpha(255);
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_right);
                ivBack.startAnimation(animation);

                // Activated, pressed and focused states put the field into its highlighted look
                // with the cursor in it before the keyboard is shown.
                phone_number.setActivated(true);
                phone_number.setPressed(true);
                phone_number.requestFocus();

                KeyboardHelper.showKeyboard(getActivity(), phone_number);

                // Must run before the submit listener can fire, because onOTPSend calls
                // tokenServerApi without a null check.
                initTokenServerApi();
                // Starts the form in the neutral state, with the error text hidden and normal
                // colours.
                isError(false, "");

                // The arrow acts like the system back key, which pops this entry from the back
                // stack.
                ivBack.setOnClickListener(view1 -> getActivity().onBackPressed());
                // The keyboard is hidden before validating, so any error text or snackbar is not
                // covered by it.
                verify_via_sms_button.setOnClickListener(view1 -> {
                    KeyboardHelper.hideKeyboard(getActivity());
                    validateAndStartVerification();
                });
                // Only afterTextChanged does anything: any edit clears the error styling, so a
                // rejected number goes back to normal as soon as the user changes it.
                phone_number.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        isError(false, "");
                    }
                });

                return view;
            }

            /**
             * Retrofit requires the base URL to end in "/" so that relative paths from
             * TokenServerApi resolve under it. GsonConverterFactory turns the JSON replies into
             * TokenServerResponse or VerifyModel.
             */
            private void initTokenServerApi() {
                Retrofit retrofit = new Retrofit.Builder()
                        .addConverterFactory(GsonConverterFactory.create())
                        .baseUrl("https://api.authy.com/protected/json/phones/")
                        .build();

                tokenServerApi = retrofit.create(TokenServerApi.class);
            }

            /**
             * Checks the format, then connectivity, then sends. Each failure shows a red inline
             * message and stops, so no network call is made for a rejected number.
             */
            protected void validateAndStartVerification() {

                String phoneNo = phone_number.getText().toString();

                Pattern pattern = Patterns.PHONE;
                Matcher matcher = pattern.matcher(phoneNo);

                // matches() must cover the whole text, not just a part of it; empty text fails and
                // gets the invalid-number message.
                boolean validated = matcher.matches();

                if (!validated) {
                    isError(true, getString(R.string.invalid_phone_number));
                    return;
                }

                // Connectivity is checked before sending, so an offline device gets a clear
                // message instead of a Retrofit failure callback.
                if (ConnectionUtils.isConnectedToInternet(getActivity())) {
                    onOTPSend(phoneNo);
                } else {
                    isError(true, getString(R.string.no_internet));
                }
            }

            private void skippedOTPVerify(String phoneNumber) {
                try {
                    boolean reg_new_no = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("reg_new_no", false);
                    if (reg_new_no) {
                        try {
                            Properties properties = new Properties();
                            Properties properties2 = new Properties();
                            properties2.put("Build Type", "production");
                            properties2.put("Version", ShareGApplication.getVersion());
                            properties2.put("User_key", ShareGApplication.getUniqueID());
                            properties2.put("Valid_phone_number", "yes");
                            properties.put("Event Properties", properties2);
                            properties.put("Event Description", "Register New Number Confirmation");
                            properties.put("Screen Name", "Input Phone Code");

                            UserInterface.addSegmentSceenProperties("Register New Number Confirmation", properties);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            Properties properties = new Properties();
                            Properties properties2 = new Properties();

                            properties2.put("Build Type", "production");
                            properties2.put("Valid_phone_code", "yes");
                            properties2.put("Version", ShareGApplication.getVersion());
                            properties2.put("User_key", ShareGApplication.getUniqueID());

                            properties.put("Event Properties", properties2);
                            properties.put("Event Description", "Input Phone Code");
                            properties.put("Screen Name", "Input Phone Code");

                            UserInterface.addSegmentSceenProperties("Input Phone Code", properties);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    verify_via_sms_button.setEnabled(false);
                    verify_via_sms_button.setClickable(false);
                    UserInterface.addMixPanelProperty(getActivity(), "Get Started", "User has verified the", phoneNumber);

                    try {
                        VpnProfileDataSource source = new VpnProfileDataSource(getActivity());
                        source.open();
                        List<VpnProfile> profiles = source.getAllVpnProfiles();
                        if (profiles.size() > 0) {
                            for (VpnProfile profile : profiles)
                                source.deleteVpnProfile(profile);
                        }
                        source.close();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    String lastAuthPhone = pref.getString(Constants.LAST_AUTH_PHONE, null);
                    // the local database is cleared only when a different number signs in
                    if (lastAuthPhone != null && !lastAuthPhone.equals(phoneNumber)) {
                        MelrerenDB.getDatabase(getActivity()).clearAllTables();
                    }
                    ShareGApplication.setUserPhNo(phoneNumber);
                    SharedPreferences.Editor spe = pref.edit();
                    spe.putString(Constants.PARSE_AUTH_PHONE, phoneNumber);
                    spe.putString(Constants.LAST_AUTH_PHONE, phoneNumber);
                    spe.apply();


                    String message = "Verified";
                    UserInterface.showToast(getActivity(), message);
                    userValidation(phoneNumber);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            private void userValidation(String phoneNumber) {
                RequestBody body = null;
                try {
                    JSONObject jsonBody = new JSONObject();
                    try {
                        jsonBody.put("phoneNumber", phoneNumber);
                        jsonBody.put("os", "Android");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                    body = RequestBody.create(JSON, jsonBody.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                NetworkTask task = new NetworkTask(getActivity(), body, false, NetworkTask.POST);
                task.setCallbackListener((response, serverError) -> {
                    if (getActivity() != null) {
                        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        SharedPreferences.Editor editor = preference.edit();
                        editor.putString(Constants.PARSE_AUTH_TOKEN, null);
                        editor.putString("unique_id", null);
                        editor.apply();
                        UserInterface.hideProgress(getActivity());

                        if (response != null && serverError == null) {
                            try {
                                final JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject != null && Boolean.valueOf(jsonObject.getBoolean("status"))) {
                                    if (jsonObject.has("email")) {
                                        if (!jsonObject.getString("email").equals("N/A") && !jsonObject.getString("email").isEmpty()) {
                                            ShareGApplication.setIsEmailBannerDisplay(false);
                                            ShareGApplication.seteMailId(jsonObject.getString("email"));
                                        } else {
                                            ShareGApplication.setIsEmailBannerDisplay(true);
                                        }
                                    }
                                    ShareGApplication.isNewLogin = false;
                                    getFragmentManager().beginTransaction().replace(R.id.shareg_main_container, Registration.getEnterPassword(phoneNumber)).commitAllowingStateLoss();
                                    FragmentManager fm = ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager();
                                    List<Fragment> mFragmentList = fm.getFragments();

                                    if (mFragmentList != null && mFragmentList.size() > 0) {
                                        for (int i = 0; i < mFragmentList.size(); i++) {
                                            Fragment m = mFragmentList.get(i);
                                            if (m != null) {
                                                fm.beginTransaction().remove(m).commitAllowingStateLoss();
                                                fm.popBackStackImmediate();
                                            }
                                        }
                                    }
                                } else {
                                    ShareGApplication.setIsEmailBannerDisplay(true);
                                    ShareGApplication.isNewLogin = true;
                                    getFragmentManager().beginTransaction().replace(R.id.shareg_main_container, Registration.getRegisterMain(phoneNumber)).commitAllowingStateLoss();
                                    FragmentManager fm = ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager();
                                    List<Fragment> mFragmentList = fm.getFragments();

                                    if (mFragmentList != null && mFragmentList.size() > 0) {
                                        for (int i = 0; i < mFragmentList.size(); i++) {
                                            Fragment m = mFragmentList.get(i);
                                            if (m != null) {
                                                fm.beginTransaction().remove(m).commitAllowingStateLoss();
                                                fm.popBackStackImmediate();
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (serverError.getResponseCode() == 401 || serverError.getResponseCode() == 402) {
                                UserInterface.hideProgress(getActivity());
                                UserInterface.showOKTitleAlert(getActivity(), "Alert", serverError.getResponseMessage(), true, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        getActivity().finish();
                                    }
                                });
                                try {
                                    if (SolleVel.isActivated())
                                        SolleVel.deactivate();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (serverError.getResponseCode() == 405) {
                                userValidation(phoneNumber);
                            }
                        }
                    }
                });

                task.execute("device/findDevice");
            }

            /**
             * Logs the selected country code, shows a progress dialog and sends the code request
             * asynchronously. On success it opens OtpPage; on failure it shows the error inline
             * and in a snackbar and logs a failed-number event.
             */
            public void onOTPSend(String phoneNumber) {
                try {
                    Properties properties = new Properties();
                    Properties properties2 = new Properties();
                    properties2.put("Build Type", "production");
                    properties2.put("country_phone_code", ccp.getSelectedCountryCode());
                    properties2.put("Version", ShareGApplication.getVersion());
                    properties.put("Event Properties", properties2);
                    properties.put("Event Description", "Country Phone Code");
                    properties.put("Screen Name", "Input Phone Number");

                    UserInterface.addSegmentSceenProperties("Country Phone Code", properties);

                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Every callback path hides this progress dialog first, whatever the outcome.
                UserInterface.showProgress("Sending Code", getActivity());

                // The call is queued on Retrofit's background executor, and on Android its
                // callbacks return on the main thread, so the view updates inside them run on the
                // UI thread. The literal arguments are passed through exactly as written.
                tokenServerApi.getOTP("sms", ccp.getSelectedCountryCode(), "6", "en", phoneNumber).enqueue(new Callback<TokenServerResponse>() {
                    @Override
                    public void onResponse(Call<TokenServerResponse> call, Response<TokenServerResponse> response) {
                        UserInterface.hideProgress(getActivity());
                        // A non-2xx reply shows the HTTP reason inline and in a snackbar, then
                        // returns, so OtpPage is never opened for a rejected request.
                        if (!response.isSuccessful()) {
                            isError(true, response.message());
                            UserInterface.showSnack(response.message(), false, getView(), "", null);
                            return;
                        }
                        try {
                            UserInterface.showToast(getActivity(), "Code sent");
                            // Binding the EditText lets getFullNumberWithPlus join the selected
                            // code and the typed digits. For example, code "44" with "7700900123"
                            // gives "+447700900123", and that full form is what OtpPage receives
                            // as "phNo".
                            ccp.registerCarrierNumberEditText(phone_number);
                            String mobileNo = ccp.getFullNumberWithPlus();
                            UserInterface.addMixPanelProperty(getActivity(), "Get Started", "OTP sent to", mobileNo);

                            // These keys must match what OtpPage.onCreateView reads. countryCode
                            // is the bare digits without "+", and phNo is the full number
                            // including "+".
                            Bundle bundle = new Bundle();
                            bundle.putString("countryCode", ccp.getSelectedCountryCode());
                            bundle.putString("phNo", mobileNo);

                            // "reg_new_no" only chooses which analytics event is logged; the
                            // navigation below is the same in both branches.
                            boolean reg_new_no = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("reg_new_no", false);
                            if (reg_new_no) {
                                try {
                                    Properties properties = new Properties();
                                    Properties properties2 = new Properties();
                                    properties2.put("Build Type", "production");
                                    properties2.put("Version", ShareGApplication.getVersion());
                                    properties2.put("User_key", ShareGApplication.getUniqueID());
                                    properties2.put("Valid_phone_number", "yes");
                                    properties.put("Event Properties", properties2);
                                    properties.put("Event Description", "Register New Number");
                                    properties.put("Screen Name", "Input Phone Code");

                                    UserInterface.addSegmentSceenProperties("Register New Number", properties);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {

                                try {
                                    Properties properties = new Properties();
                                    Properties properties2 = new Properties();
                                    properties2.put("Build Type", "production");
                                    properties2.put("Version", ShareGApplication.getVersion());
                                    properties2.put("User_key", ShareGApplication.getUniqueID());
                                    properties2.put("country_phone_code", ccp.getSelectedCountryCode());
                                    properties2.put("valid_phone_number", "yes");
                                    properties2.put("phone_number", mobileNo);
                                    properties.put("Event Properties", properties2);
                                    properties.put("Event Description", "Input Phone Number");
                                    properties.put("Screen Name", "Input Phone Number");

                                    UserInterface.addSegmentSceenProperties("Register Phone Number", properties);

                                } catch (Exception e) {
                                    e.printStackTrace();

                                }
                            }
                            // The enter slide comes in from the right, and the exit slide set next
                            // is then replaced inside setupWindowAnimations by its own exit
                            // transition.
                            Fragment afterMobileEnter = WelcomeFragment.getOTPeEnter(bundle);

                            Slide slideTransitionEnter = new Slide(Gravity.RIGHT);
                            Slide slideTransitionExit = new Slide(Gravity.LEFT);
                            afterMobileEnter.setEnterTransition(slideTransitionEnter);
                            afterMobileEnter.setExitTransition(slideTransitionExit);
                            // setupWindowAnimations sets the exit transition again, so its
                            // llphone-targeted slide replaces slideTransitionExit. It also sets
                            // the reenter transition used when returning to OtpPage.
                            setupWindowAnimations(afterMobileEnter);

                            // The keyboard is closed before the transaction so OtpPage can open
                            // its own keyboard for the code field.
                            UserInterface.hideKeyboard(getActivity(), phone_number);
                            // add with back-stack name "OTP_Main" keeps this form underneath, so
                            // back from OtpPage shows it again with the typed number intact.
                            getFragmentManager().beginTransaction().add(R.id.shareg_main_container, afterMobileEnter).addToBackStack("OTP_Main").commitAllowingStateLoss();

                        } catch (Exception e) {
                            e.printStackTrace();
                            UserInterface.showSnack("Verification Failed...", false, getView(), "", null);
                        }
                    }

                    // Checks connectivity again to tell an offline failure apart from other
                    // errors. Only the online branch shows the throwable's message and logs a
                    // "valid_phone_number" "no" event.
                    @Override
                    public void onFailure(Call<TokenServerResponse> call, Throwable t) {
                        UserInterface.hideProgress(getActivity());
                        if (ConnectionUtils.isConnectedToInternet(getActivity())) {
                            isError(true, t.getMessage());
                            UserInterface.showSnack(t.getMessage(), false, getView(), "", null);
                            boolean reg_new_no = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("reg_new_no", false);
                            if (reg_new_no) {
                                try {
                                    Properties properties = new Properties();
                                    Properties properties2 = new Properties();
                                    properties2.put("Build Type", "production");
                                    properties2.put("Version", ShareGApplication.getVersion());
                                    properties2.put("User_key", ShareGApplication.getUniqueID());
                                    properties2.put("Valid_phone_number", "no");
                                    properties.put("Event Properties", properties2);
                                    properties.put("Event Description", "Register New Number");
                                    properties.put("Screen Name", "Input Phone Code");

                                    UserInterface.addSegmentSceenProperties("Register New Number", properties);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {

                                try {
                                    Properties properties = new Properties();
                                    Properties properties2 = new Properties();
                                    properties2.put("Build Type", "production");
                                    properties2.put("Version", ShareGApplication.getVersion());
                                    properties2.put("User_key", ShareGApplication.getUniqueID());
                                    properties2.put("country_phone_code", ccp.getSelectedCountryCode());
                                    properties2.put("valid_phone_number", "no");
                                    // getFullNumberWithPlus relies on
                                    // registerCarrierNumberEditText, which runs only in the
                                    // success path. Before that, the picker may not include the
                                    // typed number.
                                    properties2.put("phone_number", ccp.getFullNumberWithPlus());
                                    properties.put("Event Properties", properties2);
                                    properties.put("Event Description", "Input Phone Number");
                                    properties.put("Screen Name", "Input Phone Number");

                                    UserInterface.addSegmentSceenProperties("Register Phone Number", properties);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // Offline failures show the no-internet text both inline and as a
                            // snackbar and log no analytics event.
                            isError(true, getResources().getString(R.string.no_internet));
                            UserInterface.showSnack(getResources().getString(R.string.no_internet), false, getView(), "", null);
                        }
                    }
                });
            }


            /**
             * Returns true below API 23, where permissions are granted at install time, and also
             * when context or permissions is null. An empty array also gives true. Otherwise it
             * stops at the first permission not granted and returns false.
             */
            public static boolean hasPermissions(Context context, String... permissions) {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
                    for (String permission : permissions) {
                        if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                            return false;
                        }
                    }
                }
                return true;
            }

            /**
             * Switches the form between error and normal styling. It returns early when the
             * fragment is detached, because getResources() needs an attached activity and late
             * network callbacks can arrive after detach.
             */
            public void isError(boolean error, String message) {
                if (getActivity() == null)
                    return;
                // In error mode the border, label and typed text turn red and the message becomes
                // visible; otherwise they go back to button_round_corner and msg_text and the
                // message is hidden.
                if (error) {
                    ph_layout.setBackground(getResources().getDrawable(R.drawable.error_border));
                    ph_label.setTextColor(getResources().getColor(R.color.cal_red));
                    error_message.setText(message);
                    error_message.setVisibility(View.VISIBLE);
                    phone_number.setTextColor(getResources().getColor(R.color.cal_red));

                } else {
                    ph_layout.setBackground(getResources().getDrawable(R.drawable.button_round_corner));
                    ph_label.setTextColor(getResources().getColor(R.color.msg_text));
                    phone_number.setTextColor(getResources().getColor(R.color.msg_text));
                    error_message.setVisibility(View.GONE);

                }
            }

            /**
             * Sets transitions on the given fragment, not on this one, and both target only views
             * with id llphone. The exit slide runs 1000 ms with the default deceleration. The
             * reenter slide has the same duration with a DecelerateInterpolator factor of 2, so it
             * slows down more sharply toward the end.
             */
            private void setupWindowAnimations(Fragment fragment) {
                // slides the phone field out and back in around the code entry screen
                Slide slideTransition = new Slide(Gravity.LEFT);
                slideTransition.setDuration(1000);
                slideTransition.addListener(exitTransitionListener);

                slideTransition.addTarget(R.id.llphone);
                slideTransition.setInterpolator(new DecelerateInterpolator());
                fragment.setExitTransition(slideTransition);

                Slide secondSlideTransitionEnter = new Slide(Gravity.LEFT);
                secondSlideTransitionEnter.setDuration(1000);
                secondSlideTransitionEnter.addListener(reenterTransitionListener);
                secondSlideTransitionEnter.setInterpolator(new DecelerateInterpolator(2));
                secondSlideTransitionEnter.addTarget(R.id.llphone);
                fragment.setReenterTransition(secondSlideTransitionEnter);
            }

            Transition.TransitionListener enterTransitionListener = new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {
                    ivBack.setImageAlpha(0);
                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    ivBack.setImageAlpha(255);
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_right);
                    ivBack.startAnimation(animation);
                }

                @Override
                public void onTransitionCancel(Transition transition) {

                }

                @Override
                public void onTransitionPause(Transition transition) {

                }

                @Override
                public void onTransitionResume(Transition transition) {

                }
            };

            /**
             * At exit start, the frame is made fully opaque and the phone row gets a grey
             * background, so the row reads as a solid bar while it slides.
             */
            Transition.TransitionListener exitTransitionListener = new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {
                    rootFrame.setAlpha(1.0f);
                    llPhone.setBackgroundColor(Color.parseColor("#EFEFEF"));
                }

                @Override
                public void onTransitionEnd(Transition transition) {

                }

                @Override
                public void onTransitionCancel(Transition transition) {

                }

                @Override
                public void onTransitionPause(Transition transition) {

                }

                @Override
                public void onTransitionResume(Transition transition) {

                }
            };


            /**
             * Once the row has slid back, its background goes back to white and the cursor is
             * shown. toggleSoftInput with SHOW_FORCED then flips the keyboard state, so a keyboard
             * that is already showing would be hidden instead.
             */
            Transition.TransitionListener reenterTransitionListener = new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {

                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    llPhone.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    phone_number.setCursorVisible(true);
                    InputMethodManager im = (InputMethodManager) (getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
                    im.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }

                @Override
                public void onTransitionCancel(Transition transition) {

                }

                @Override
                public void onTransitionPause(Transition transition) {

                }

                @Override
                public void onTransitionResume(Transition transition) {

                }
            };

            Transition.TransitionListener returnTransitionListener = new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {
                    InputMethodManager im = (InputMethodManager) (ShareGApplication.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                    im.hideSoftInputFromWindow(phone_number.getWindowToken(), 0);
                    tvMoving.setText(null);
                    tvMoving.setHint(getString(R.string.enter_no));
                    phone_number.setVisibility(View.GONE);
                    phone_number.setCursorVisible(false);
                    phone_number.setBackground(null);

                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left);
                    ivBack.startAnimation(animation);

                }

                @Override
                public void onTransitionEnd(Transition transition) {

                }

                @Override
                public void onTransitionCancel(Transition transition) {

                }

                @Override
                public void onTransitionPause(Transition transition) {

                }

                @Override
                public void onTransitionResume(Transition transition) {

                }
            };

        }

        /*Fragment for Secure Wifi walkthrough*/
        public static class firstPage extends Fragment {

            @Override
            public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
            }

            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
                // Each walkthrough page logs its view event from onCreateView. ViewPager builds
                // neighbouring pages ahead of display, so the event can fire while the page is
                // still off screen.
                View v = inflater.inflate(R.layout.welcome_first, container, false);

                // Analytics failures are printed and swallowed, so a logging problem never stops
                // the page from being returned.
                try {
                    Properties properties = new Properties();
                    Properties properties2 = new Properties();
                    properties2.put("Build Type", "production");
                    properties2.put("Version", ShareGApplication.getVersion());
                    properties.put("Event Properties", properties2);
                    properties.put("Event Description", "Walkthrough - Secure Wifi");
                    properties.put("Screen Name", "Walkthrough - Secure Wifi");

                    UserInterface.addSegmentSceenProperties("View Walkthrough Secure Wifi", properties);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return v;
            }

        }

        /*Fragment for Security alwayson walkthrough*/
        public static class secondPage extends Fragment {
            @Override
            public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
            }

            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
                // Same pattern as firstPage: inflate, log a screen event with build type and
                // version, and return the view even if logging fails.
                View v = inflater.inflate(R.layout.welcome_second, container, false);
                try {
                    Properties properties = new Properties();
                    Properties properties2 = new Properties();
                    properties2.put("Build Type", "production");
                    properties2.put("Version", ShareGApplication.getVersion());
                    properties.put("Event Properties", properties2);
                    properties.put("Event Description", "Walkthrough - Always-on Security");
                    properties.put("Screen Name", "Walkthrough - Always-on Security");

                    UserInterface.addSegmentSceenProperties("View Walkthrough Security", properties);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return v;

            }

        }

        /*Fragment for Wifi works walkthrough*/
        public static class thirdPage extends Fragment {
            @Override
            public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
            }

            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
                // Same inflate-then-log pattern, with its own event name and screen description.
                View v = inflater.inflate(R.layout.welcome_third, container, false);
                try {
                    Properties properties = new Properties();
                    Properties properties2 = new Properties();
                    properties2.put("Build Type", "production");
                    properties2.put("Version", ShareGApplication.getVersion());
                    properties.put("Event Properties", properties2);
                    properties.put("Event Description", "Walkthrough - Wifi works for you");
                    properties.put("Screen Name", "Walkthrough - Wifi works for you");

                    UserInterface.addSegmentSceenProperties("View Walkthrough Wifi Works", properties);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return v;

            }

        }

        /*Fragment For In-Flight walkthrough*/
        public static class forthPage extends Fragment {
            @Override
            public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
            }

            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
                // Same inflate-then-log pattern; the layout is welcome_forth, reached through
                // getFirst.
                View v = inflater.inflate(R.layout.welcome_forth, container, false);
                try {
                    Properties properties = new Properties();
                    Properties properties2 = new Properties();
                    properties2.put("Build Type", "production");
                    properties2.put("Version", ShareGApplication.getVersion());
                    properties.put("Event Properties", properties2);
                    properties.put("Event Description", "Walkthrough - In-Flight Internet Access");
                    properties.put("Screen Name", "Walkthrough - In-Flight Internet Access");

                    UserInterface.addSegmentSceenProperties("View Walkthrough In-Flight", properties);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return v;

            }

        }

        /*Fragment For Cellular walkthrough*/
        public static class fifthPage extends Fragment {
            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
                // Unlike the other pages it does not override onCreate; the inflate-then-log
                // pattern is the same.
                View v = inflater.inflate(R.layout.welcome_fifth, container, false);
                try {
                    Properties properties = new Properties();
                    Properties properties2 = new Properties();
                    properties2.put("Build Type", "production");
                    properties2.put("Version", ShareGApplication.getVersion());
                    properties.put("Event Properties", properties2);
                    properties.put("Event Description", "Walkthrough - Cellular Freedom");
                    properties.put("Screen Name", "Walkthrough - Cellular Freedom");

                    UserInterface.addSegmentSceenProperties("View Walkthrough LTE", properties);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return v;

            }

        }

        /*Fragment for entering the SMS code*/
        public static class OtpPage extends Fragment {
            /**
             * Declared but never assigned here; the progress shown on this screen goes through
             * UserInterface.showProgress instead.
             */
            private ProgressDialog progress;
            /**
             * Shows a countdown while a resend is blocked, then turns into a clickable resend link
             * when the timer finishes.
             */
            private TextView count_down;
            private OtpView otpView;
            private ImageView verifyViaSmsButton, ivBack;
            private TokenServerApi tokenServerApi;
            /**
             * phNo is the full number with "+", and countryCode is the bare digits. localNumber
             * strips the code back off before calling the API.
             */
            String phNo, countryCode;
            /**
             * Holds only the most recent timer; cancelTimer and onDestroy act on this reference.
             */
            CountDownTimer cTimer = null;
            TextView textView_phone;

            @Override
            public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
            }

            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
                View view = inflater.inflate(R.layout.otp_enter_layout, container, false);
                // Same resize mode as the number form, so the submit button stays visible above
                // the keyboard.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.
                        SOFT_INPUT_ADJUST_RESIZE);
                verifyViaSmsButton = (ImageView) view.findViewById(R.id.button_submit);
                textView_phone = (TextView) view.findViewById(R.id.textView_phone);
                count_down = (TextView) view.findViewById(R.id.count_down);
                ivBack = (ImageView) view.findViewById(R.id.iv_back);
                otpView = (OtpView) view.findViewById(R.id.otp_view);

                // Arguments come from getOTPeEnter; both keys must be present or the number shows
                // as blank and later calls receive null.
                Bundle bundle = this.getArguments();
                countryCode = bundle.getString("countryCode");
                phNo = bundle.getString("phNo");
                textView_phone.setText(phNo);

                // The resend link starts disabled, and only the timer's onFinish makes it
                // clickable.
                count_down.setClickable(false);

                otpView.setActivated(true);
                otpView.setPressed(true);
                otpView.requestFocus();

                KeyboardHelper.showKeyboard(getActivity(), otpView);

                ivBack.setOnClickListener(view1 -> {
                    UserInterface.hideKeyboard(getActivity(), otpView);
                    getActivity().onBackPressed();
                });
                // A 20 000 ms countdown with 1 000 ms ticks blocks resending for about twenty
                // seconds. It starts before initTokenServerApi, which is fine because the first
                // resend is only possible after the timer ends.
                startTimer(20000);
                initTokenServerApi();
                // The trimmed text must be exactly 6 characters. Shorter input gets a snackbar,
                // and no request is sent.
                verifyViaSmsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KeyboardHelper.hideKeyboard(getActivity());

                        if (otpView.getText().toString().trim().length() == 6) {
                            onOTPVerify(otpView.getText().toString().trim(), countryCode, phNo);
                        } else {
                            UserInterface.showSnack("Please enter 6-dgit code", false, getView(), "", null);
                        }
                    }
                });

                // The completion listener re-checks the length and submits on its own, so filling
                // the last box sends the code without a tap. Tapping the button afterwards would
                // send a second request.
                otpView.setOtpCompletionListener(new OnOtpCompletionListener() {
                    @Override
                    public void onOtpCompleted(String otp) {

                        if (otpView.getText().toString().trim().length() == 6) {
                            onOTPVerify(otpView.getText().toString().trim(), countryCode, phNo);
                        } else {
                            UserInterface.showSnack("Please enter 6-dgit code", false, getView(), "", null);
                        }
                    }
                });


                // The click only reaches onOTPReSend while count_down is clickable, which is after
                // onFinish and before the next startTimer.
                count_down.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onOTPReSend();
                    }
                });

                return view;
            }

            /**
             * Creates and starts a new timer and keeps it in cTimer. It does not cancel an earlier
             * one, but in this screen it is called again only after the previous one has finished.
             */
            void startTimer(long time) {
                cTimer = new CountDownTimer(time, 1000) {
                    public void onTick(long millisUntilFinished) {
                        // Ticks can arrive after the fragment detaches; the getActivity() check
                        // stops getResources() from being called without an activity.
                        if (getActivity() != null) {
                            // Integer division drops the fraction: 19 987 ms left gives 19 and
                            // shows "Resend code in: 19", while 4 500 ms gives 4, padded by %02d
                            // to "04".
                            int i = (int) (millisUntilFinished / 1000);
                            String counter = "Resend code in: " + String.format("%02d", i);
                            count_down.setText(counter);
                            count_down.setClickable(false);
                            count_down.setTextColor(getResources().getColor(R.color.light_grey, null));
                        }
                    }

                    // When the timer finishes, the countdown becomes the resend text in the accent
                    // colour and turns clickable, which enables onOTPReSend.
                    public void onFinish() {
                        if (getActivity() != null) {
                            count_down.setText(getResources().getString(R.string.resend_code));
                            count_down.setClickable(true);
                            count_down.setTextColor(getResources().getColor(R.color.tab_select, null));
                        }
                    }
                };

                cTimer.start();
            }

            /**
             * Null-safe, because cTimer stays null only if startTimer never ran; cancelling an
             * already finished timer has no effect.
             */
            void cancelTimer() {
                if (cTimer != null)
                    cTimer.cancel();
            }

            /**
             * The timer is cancelled before the fragment goes away, so no further ticks are queued
             * against its views.
             */
            @Override
            public void onDestroy() {
                cancelTimer();
                super.onDestroy();
            }


            /**
             * Same Retrofit set-up as MobileNumberPage; the two screens each keep their own
             * TokenServerApi instance.
             */
            private void initTokenServerApi() {
                Retrofit retrofit = new Retrofit.Builder()
                        .addConverterFactory(GsonConverterFactory.create())
                        .baseUrl("https://api.authy.com/protected/json/phones/")
                        .build();

                tokenServerApi = retrofit.create(TokenServerApi.class);
            }

            /**
             * Removes "+" followed by the field countryCode from the front. With countryCode "1",
             * "+15551234567" becomes "5551234567". A number without that prefix is returned
             * unchanged, and null stays null.
             */
            private String localNumber(String fullNo) {
                String prefix = "+" + countryCode;
                return fullNo != null && fullNo.startsWith(prefix) ? fullNo.substring(prefix.length()) : fullNo;
            }

            /**
             * The countryCode parameter hides the field of the same name, but localNumber still
             * reads the field. Both callers pass the field value, so they agree. On success the
             * number is stored and userValidation runs; otherwise a snackbar is shown.
             */
            public void onOTPVerify(String otpStr, String countryCode, String mobileNo) {

                UserInterface.showProgress("Verifying", getActivity());

                tokenServerApi.getVerify(countryCode, otpStr, localNumber(mobileNo)).enqueue(new Callback<VerifyModel>() {
                    @Override
                    public void onResponse(Call<VerifyModel> call, Response<VerifyModel> response) {
                        UserInterface.hideProgress(getActivity());
                        try {

                            // success is compared with "true" ignoring case, so "TRUE" also
                            // passes. A non-2xx reply leaves body() null, and the outer catch
                            // turns that exception into the "Verification Failed..." snackbar.
                            if (response.body().getSuccess().equalsIgnoreCase("true")) {

                                try {
                                    // "reg_new_no" only selects which confirmation event is
                                    // logged.
                                    boolean reg_new_no = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("reg_new_no", false);
                                    if (reg_new_no) {
                                        try {
                                            Properties properties = new Properties();
                                            Properties properties2 = new Properties();
                                            properties2.put("Build Type", "production");
                                            properties2.put("Version", ShareGApplication.getVersion());
                                            properties2.put("User_key", ShareGApplication.getUniqueID());
                                            properties2.put("Valid_phone_number", "yes");
                                            properties.put("Event Properties", properties2);
                                            properties.put("Event Description", "Register New Number Confirmation");
                                            properties.put("Screen Name", "Input Phone Code");

                                            UserInterface.addSegmentSceenProperties("Register New Number Confirmation", properties);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        try {
                                            Properties properties = new Properties();
                                            Properties properties2 = new Properties();

                                            properties2.put("Build Type", "production");
                                            properties2.put("Valid_phone_code", "yes");
                                            properties2.put("Version", ShareGApplication.getVersion());
                                            properties2.put("User_key", ShareGApplication.getUniqueID());

                                            properties.put("Event Properties", properties2);
                                            properties.put("Event Description", "Input Phone Code");
                                            properties.put("Screen Name", "Input Phone Code");

                                            UserInterface.addSegmentSceenProperties("Input Phone Code", properties);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                    // After a good code the countdown is stopped and the submit
                                    // button disabled, so a second tap or auto-completion cannot
                                    // send another verification.
                                    cancelTimer();
                                    verifyViaSmsButton.setClickable(false);
                                    verifyViaSmsButton.setEnabled(false);
                                    UserInterface.addMixPanelProperty(getActivity(), "Get Started", "User has verified the", mobileNo);

                                    // Every stored VPN profile is deleted after a successful
                                    // verification, so no profile from an earlier session
                                    // survives. Failures are printed and the sign-in continues.
                                    try {
                                        VpnProfileDataSource source = new VpnProfileDataSource(getActivity());
                                        source.open();
                                        List<VpnProfile> profiles = source.getAllVpnProfiles();
                                        if (profiles.size() > 0) {
                                            for (VpnProfile profile : profiles)
                                                source.deleteVpnProfile(profile);
                                        }
                                        source.close();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                                    // If nothing was stored yet, for example on a first sign-in,
                                    // lastAuthPhone is null and the tables are left as they are.
                                    String lastAuthPhone = pref.getString(Constants.LAST_AUTH_PHONE, null);
                                    // the local database is cleared only when a different number signs in
                                    if (lastAuthPhone != null && !lastAuthPhone.equals(mobileNo)) {
                                        MelrerenDB.getDatabase(getActivity()).clearAllTables();
                                    }
                                    // The full "+" number is stored both in ShareGApplication and
                                    // under two preference keys. apply() writes asynchronously, so
                                    // the values are in memory at once and reach disk later.
                                    ShareGApplication.setUserPhNo(mobileNo);
                                    SharedPreferences.Editor spe = pref.edit();
                                    spe.putString(Constants.PARSE_AUTH_PHONE, mobileNo);
                                    spe.putString(Constants.LAST_AUTH_PHONE, mobileNo);
                                    spe.apply();


                                    String message = "Verified";
                                    UserInterface.showToast(getActivity(), message);
                                    // The device lookup is the step that decides where the user
                                    // goes next, so it runs only after the code check has
                                    // succeeded.
                                    userValidation(mobileNo);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                            } else {
                                // A reply that does not say success keeps the user on this screen,
                                // with the timer and inputs unchanged so they can retry.
                                UserInterface.showSnack("Verification Failed...", false, getView(), "", null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            UserInterface.showSnack("Verification Failed...", false, getView(), "", null);
                        }
                    }

                    // Mirrors onOTPSend's failure handling. When online, the throwable message is
                    // shown and a code-failure event is logged; when offline, only the no-internet
                    // snackbar is shown.
                    @Override
                    public void onFailure(Call<VerifyModel> call, Throwable t) {
                        UserInterface.hideProgress(getActivity());
                        if (ConnectionUtils.isConnectedToInternet(getActivity())) {
                            UserInterface.showSnack(t.getMessage(), false, getView(), "", null);
                            boolean reg_new_no = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("reg_new_no", false);
                            if (reg_new_no) {
                                try {
                                    Properties properties = new Properties();
                                    Properties properties2 = new Properties();
                                    properties2.put("Build Type", "production");
                                    properties2.put("Version", ShareGApplication.getVersion());
                                    properties2.put("User_key", ShareGApplication.getUniqueID());
                                    properties2.put("Valid_phone_number", "yes");
                                    properties.put("Event Properties", properties2);
                                    properties.put("Event Description", "Register New Number Confirmation");
                                    properties.put("Screen Name", "Input Phone Code");

                                    UserInterface.addSegmentSceenProperties("Register New Number Confirmation", properties);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    Properties properties = new Properties();
                                    Properties properties2 = new Properties();

                                    properties2.put("Build Type", "production");
                                    properties2.put("Valid_phone_code", "no");
                                    properties2.put("Version", ShareGApplication.getVersion());
                                    properties2.put("User_key", ShareGApplication.getUniqueID());

                                    properties.put("Event Properties", properties2);
                                    properties.put("Event Description", "Input Phone Code");
                                    properties.put("Screen Name", "Input Phone Code");

                                    UserInterface.addSegmentSceenProperties("Input Phone Code", properties);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        } else {
                            UserInterface.showSnack(getResources().getString(R.string.no_internet), false, getView(), "", null);
                        }
                    }
                });
            }

            /**
             * Posts {"phoneNumber": phNo, "os": "Android"} to "device/findDevice" through
             * NetworkTask. The reply decides between the password screen, when "status" is true,
             * and the registration screen otherwise. Server errors 401 and 402 close the activity
             * after an alert, and 405 repeats the request.
             */
            private void userValidation(String phNo) {

                RequestBody body = null;
                try {
                    JSONObject jsonBody = new JSONObject();
                    try {
                        jsonBody.put("phoneNumber", phNo);
                        jsonBody.put("os", "Android");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                    // If building the JSON or body throws, body stays null and the task below
                    // still runs with it.
                    body = RequestBody.create(JSON, jsonBody.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                NetworkTask task = new NetworkTask(getActivity(), body, false, NetworkTask.POST);
                task.setCallbackListener((response, serverError) -> {
                    // The callback may arrive after this fragment detached; without an activity
                    // none of the navigation below runs.
                    if (getActivity() != null) {
                        // The timer is stopped here as well, so this screen stops updating its
                        // countdown once the lookup answers.
                        cancelTimer();
                        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        SharedPreferences.Editor editor = preference.edit();
                        // Putting null for a SharedPreferences string removes the key, so the
                        // stored auth token and "unique_id" are cleared before either next screen
                        // starts.
                        editor.putString(Constants.PARSE_AUTH_TOKEN, null);
                        editor.putString("unique_id", null);
                        editor.apply();
                        UserInterface.hideProgress(getActivity());

                        if (response != null && serverError == null) {
                            try {
                                // getBoolean throws when "status" is missing, and the catch below
                                // only prints it, so such a reply leaves the user here with the
                                // progress already hidden.
                                final JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject != null && Boolean.valueOf(jsonObject.getBoolean("status"))) {
                                    // A missing "email" key leaves the banner flag as it was.
                                    // "N/A" or an empty value turns the banner on. Any other value
                                    // is stored and turns the banner off.
                                    if (jsonObject.has("email")) {
                                        if (!jsonObject.getString("email").equals("N/A") && !jsonObject.getString("email").isEmpty()) {
                                            ShareGApplication.setIsEmailBannerDisplay(false);
                                            ShareGApplication.seteMailId(jsonObject.getString("email"));
                                        } else {
                                            ShareGApplication.setIsEmailBannerDisplay(true);
                                        }
                                    }
                                    // The password screen replaces this one, then every fragment
                                    // known to ShareGApplication's manager is removed.
                                    getFragmentManager().beginTransaction().replace(R.id.shareg_main_container, Registration.getEnterPassword(phNo)).commitAllowingStateLoss();
                                    FragmentManager fm = ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager();
                                    List<Fragment> mFragmentList = fm.getFragments();

                                    if (mFragmentList != null && mFragmentList.size() > 0) {
                                        // The list is read before the loop. For each non-null
                                        // fragment, a removal is committed and one back-stack
                                        // entry is popped right away. With three listed fragments,
                                        // that means three removals and up to three pops.
                                        for (int i = 0; i < mFragmentList.size(); i++) {
                                            Fragment m = mFragmentList.get(i);
                                            if (m != null) {
                                                fm.beginTransaction().remove(m).commitAllowingStateLoss();
                                                fm.popBackStackImmediate();

                                            }
                                        }
                                    }
                                } else {
                                    // A false status means the lookup did not confirm the number,
                                    // so the registration screen opens with the email banner on.
                                    ShareGApplication.setIsEmailBannerDisplay(true);
                                    getFragmentManager().beginTransaction().replace(R.id.shareg_main_container, Registration.getRegisterMain(phNo)).commitAllowingStateLoss();
                                    FragmentManager fm = ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager();
                                    List<Fragment> mFragmentList = fm.getFragments();

                                    if (mFragmentList != null && mFragmentList.size() > 0) {
                                        for (int i = 0; i < mFragmentList.size(); i++) {
                                            Fragment m = mFragmentList.get(i);
                                            if (m != null) {
                                                fm.beginTransaction().remove(m).commitAllowingStateLoss();
                                                fm.popBackStackImmediate();

                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // 401 or 402 shows the server's message in an alert whose OK button
                            // finishes the activity. SolleVel is deactivated if it is active, and
                            // any error from that is printed.
                            if (serverError.getResponseCode() == 401 || serverError.getResponseCode() == 402) {
                                UserInterface.hideProgress(getActivity());
                                UserInterface.showOKTitleAlert(getActivity(), "Alert", serverError.getResponseMessage(), true, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        getActivity().finish();
                                    }
                                });
                                try {
                                    if (SolleVel.isActivated())
                                        SolleVel.deactivate();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else if (serverError.getResponseCode() == 405) {
                                userValidation(phNo);
                            }
                        }
                    }
                });

                // The path is passed to NetworkTask, which performs the POST built above.
                task.execute("device/findDevice");


            }

            /**
             * Logs the resend tap, then asks for a new code with the stored countryCode and the
             * number without its prefix. On success the 20-second countdown restarts.
             */
            public void onOTPReSend() {

                try {
                    Properties properties = new Properties();
                    Properties properties2 = new Properties();
                    properties2.put("Build Type", "production");
                    properties2.put("Version", ShareGApplication.getVersion());
                    properties2.put("User_key", ShareGApplication.getUniqueID());
                    properties.put("Event Properties", properties2);
                    properties.put("Event Description", "Tapped Resend Code");
                    properties.put("Screen Name", "Input Phone Code");

                    UserInterface.addSegmentSceenProperties("Tapped Resend Code", properties);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                UserInterface.showProgress("Sending Code", getActivity());

                // The same literal arguments as the first request, with localNumber turning "+"
                // plus code plus digits back into the local digits.
                tokenServerApi.getOTP("sms", countryCode, "6", "en", localNumber(phNo)).enqueue(new Callback<TokenServerResponse>() {
                    @Override
                    public void onResponse(Call<TokenServerResponse> call, Response<TokenServerResponse> response) {
                        UserInterface.hideProgress(getActivity());
                        // On a non-2xx reply the timer is not restarted, so the resend link stays
                        // clickable and the user can try again at once.
                        if (!response.isSuccessful()) {
                            UserInterface.showSnack(response.message(), false, getView(), "", null);
                            return;
                        }
                        try {
                            UserInterface.addMixPanelProperty(getActivity(), "Get Started", "Resent code to", phNo);
                            // 20 * 1000 is 20 000 ms, the same lock as at first display;
                            // startTimer also sets the link back to unclickable on its first tick.
                            startTimer(20 * 1000);
                            UserInterface.showToast(getActivity(), "Code Resent to\n" + phNo);
                        } catch (Exception e) {
                            e.printStackTrace();
                            UserInterface.showSnack("Verification Failed...", false, getView(), "", null);
                        }
                    }

                    // On a transport failure only the throwable's message is shown. The link stays
                    // clickable because nothing restarts the timer.
                    @Override
                    public void onFailure(Call<TokenServerResponse> call, Throwable t) {
                        UserInterface.hideProgress(getActivity());
                        UserInterface.showSnack(t.getMessage(), false, getView(), "", null);
                    }
                });
            }


            @Override
            public void onResume() {
                super.onResume();

            }

            @Override
            public void onPause() {
                super.onPause();
            }
        }
    }


}
