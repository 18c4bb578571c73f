/*
 * Walks the app on a small screen from its first screen through sign-up, the Shop's buy sheet and
 * each bottom tab, using real down and up touch events, and fails if a control can't be reached.
 * The one test drives screens through the AppDriver helpers. Every tap goes through touch, which
 * opens any sheet, scrolls the target into view, runs check on its window, then presses the
 * target's middle. check gathers every shown clickable or non-empty text view and asserts it has
 * size, is wholly visible and overlaps no other, with exceptions worked out by contains, page and
 * coveredByScreen. settle runs after each change so that posted work runs and frames are drawn
 * before sizes and positions are read.
 */
package co.melreren.app;

import static co.melreren.app.AppDriver.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.ui.fragments.EarnFragment;
import co.quadano.sdk.ui.fragments.EarningDetailsBottomSheetFragment;
import co.quadano.sdk.ui.fragments.HomeWalletFragment;
import co.quadano.sdk.ui.fragments.MainOTPVerification;
import co.quadano.sdk.ui.fragments.MyAccount;
import co.quadano.sdk.ui.fragments.MoreSettings;
import co.quadano.sdk.ui.fragments.MyPageFragment;
import co.quadano.sdk.ui.fragments.PayWithUSDCDetailsFragment;
import co.quadano.sdk.ui.fragments.Registration;
import co.quadano.sdk.ui.fragments.UI;
import co.quadano.sdk.ui.fragments.WalkThroughFragment;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.hbb20.CountryCodePicker;
import com.mukesh.OtpView;

/**
 * The way in from the start on a small phone (360x740dp, text measured as drawn), by touch: each control is touched at its
 * middle through its window, so a control that is 0 px, off the screen, covered or out of reach fails the walk.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class SmallPhoneWalkTest {
    /**
     * Runs once for the whole class, before any test launches the app.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        AppDriver.startBackend();
    }

    /**
     * Runs after every test, passed or failed.
     */
    @After
    public void close() {
        AppDriver.close();
    }

    @Test
    public void signUpTabsAndTheirFirstScreensAreReachedByTouch() {
        launch();
        waitForScreen(WalkThroughFragment.class);
        touch(view(R.id.buttonNext));
        touch(view(R.id.frameLayoutSkip));
        waitForScreen(MainOTPVerification.Singleton.enterMobileNumber.class);
        ((CountryCodePicker) view(R.id.ccp)).setCountryForPhoneCode(1);
        type(R.id.phone_number, "2015550990");
        touch(view(R.id.verify_via_sms_button));
        waitForScreen(Registration.Singleton.registerMain.class);
        type(R.id.email_text, "small.phone@mail.example");
        type(R.id.editText_password, "abc123456");
        touch(view(R.id.button_submit));
        waitForScreen(MainOTPVerification.Singleton.enterOTP.class);
        ((OtpView) view(R.id.otp_view)).setText(otpSentTo("+12015550990")); // a full code verifies itself
        waitForScreen(UI.Singleton.mInstance.class);

        // the Shop: a plan's sheet, its quantity and terms, then BUY NOW with no credits goes to pay with USDC
        Fragment plans = ((ShareGApplication) RuntimeEnvironment.getApplication()).getChildFragmentManager().findFragmentById(R.id.eSIMFragment);
        RecyclerView list = plans.requireView().findViewById(R.id.recycler_view);
        // The list fills later, so this waits until the adapter exists and reports at least one
        // item, because row 0 is read on the next line.
        waitFor("the plans", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        touch(row(list, 0).findViewById(R.id.tv_validity)); // selects the plan
        touch(plans.requireView().findViewById(R.id.btnPreviewBuy));
        // The buy sheet has its own dialog window, so its controls are looked up in that window's
        // decor view, not the activity's.
        View sheet = waitForDialog(R.id.btnBuyNow).getWindow().getDecorView();
        TextView buyNow = sheet.findViewById(R.id.btnBuyNow);
        // The button shows "Buy now" until its text changes; waiting for that change keeps the
        // taps below from racing the balance check.
        waitFor("the balance check", () -> !"Buy now".contentEquals(buyNow.getText()));
        touch(sheet.findViewById(R.id.ivCountAdd));
        touch(sheet.findViewById(R.id.checkbox));
        touch(buyNow);
        reached(PayWithUSDCDetailsFragment.class);
        back();

        // Tabs are picked by child index in the toolbar's icon group, so reordering those children
        // changes which screen each index reaches.
        touchTab(1);
        touch(waitForDialog(R.id.alert_cancel).findViewById(R.id.alert_cancel)); // not now, to the notification prompt
        touch(find(MyPageFragment.class).requireView().findViewById(R.id.btnBuyCredits));
        reached(HomeWalletFragment.class);
        back();
        touchTab(2);
        touch(find(EarnFragment.class).requireView().findViewById(R.id.ivEarningHistory));
        // The earnings sheet sits in a window apart from the activity's, so its own root view is
        // checked.
        check(waitForFragment(EarningDetailsBottomSheetFragment.class).requireView().getRootView());
        back();
        touchTab(3);
        View more = find(MoreSettings.class).requireView();
        touch(more.findViewById(R.id.my_account));
        touch(more.findViewById(R.id.account_summary));
        reached(MyAccount.Singleton.mInstance.class);
    }

    /** The screen shows, and holds no 0 px or covered control. */
    private static void reached(Class<? extends Fragment> screen) {
        // Waits for the fragment, then checks the whole activity window rather than the fragment's
        // view, so anything laid over the screen also counts.
        waitForFragment(screen);
        settle();
        check(controller.get().getWindow().getDecorView());
    }

    private static void touchTab(int index) {
        touch(((ViewGroup) view(R.id.toolbar_icons)).getChildAt(index));
    }

    private static void type(int id, String text) {
        // The field is touched before setText, so a field that can't be tapped fails the walk even
        // though setText alone would succeed.
        EditText field = view(id);
        touch(field);
        field.setText(text);
    }

    /**
     * A finger's tap: the view is brought on the screen as a user would (a sheet dragged open, a list or page scrolled), then
     * pressed and released at its middle through its window; the touch must land on it (or, for a word or picture that
     * takes no touch, on the control holding it), not on a view above it.
     */
    private static void touch(View v) {
        // These checks come before any scrolling, so a hidden or zero-size control fails here with
        // its own message.
        assertTrue("not shown: " + v, v.isShown());
        assertTrue("0 px: " + v, v.getWidth() > 0 && v.getHeight() > 0);
        dragSheetOpen(v.getRootView());
        // The rectangle is the whole view in its own coordinates; true asks parents to scroll at
        // once rather than smoothly.
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        settle();
        Rect seen = new Rect();
        View window = v.getRootView();
        // check runs on the whole window at every tap, so a tap also fails on an overlap anywhere
        // else on the same screen.
        check(window);
        // The visible part must equal the full size and end inside the window: a 48x48 px button
        // with only 30 px showing above the bottom edge fails here.
        assertTrue("off the screen: " + v, v.getGlobalVisibleRect(seen) && seen.width() == v.getWidth() && seen.height() == v.getHeight()
                && seen.bottom <= window.getHeight() && seen.right <= window.getWidth());
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The middle in window coordinates: a 200x48 px view at (100, 600) is pressed at (200,
        // 624).
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Sent to the root view, so normal hit testing runs from the top and any view above the
        // target takes the touch instead.
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding past the tap timeout lets the pressed state appear, since a press inside a
        // scrolling parent is delayed by that long; the extra 10 ms clears the boundary.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + 10));
        View taker = v;
        while (!taker.isClickable()) taker = (View) taker.getParent();
        // Read before ACTION_UP, since the release clears the pressed state.
        boolean pressed = taker.isPressed();
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        settle();
        assertTrue("the touch did not reach " + v, pressed);
    }

    /**
     * On the screen: no control or text is 0 px, and none lies over another (a view may hold others; a sheet's backdrop
     * spans the window, and a pager's pages may overlap by the margin its code gives).
     */
    private static void check(View window) {
        dragSheetOpen(window);
        List<View> shown = new ArrayList<>();
        for (View v : all(window, View.class))
            if (v.isShown() && (v.hasOnClickListeners() || v instanceof TextView && ((TextView) v).getText().length() > 0)) shown.add(v);
        for (View v : shown) {
            assertTrue("0 px: " + v, v.getWidth() > 0 && v.getHeight() > 0);
            Rect seen = new Rect();
            // A view inside a scrolling parent may be cut or off the screen, since a swipe would
            // bring it in; any other must be wholly visible.
            assertTrue("off the screen or cut: " + v, scrolls(v) || v.getGlobalVisibleRect(seen) && seen.width() == v.getWidth() && seen.height() == v.getHeight());
        }
        Rect whole = new Rect(0, 0, window.getWidth(), window.getHeight());
        for (View a : shown)
            for (View b : shown) {
                Rect ra = new Rect(), rb = new Rect();
                // A pair is skipped when one holds the other, either is not visible, either spans
                // the whole window, they sit on different pager pages, or an opaque screen covers
                // one; each pair is visited in both orders.
                if (a == b || contains(a, b) || contains(b, a) || !a.getGlobalVisibleRect(ra) || !b.getGlobalVisibleRect(rb)
                        || ra.equals(whole) || rb.equals(whole) || page(a) != page(b) && page(a) != null && page(b) != null
                        || coveredByScreen(a, b)) continue;
                assertTrue(a + " lies over " + b, !Rect.intersects(ra, rb));
            }
    }

    /** A sheet in the window is dragged fully open, as a user drags it to see all of it. */
    private static void dragSheetOpen(View window) {
        // Looks up the standard container id of a Material bottom sheet; a window with no sheet is
        // left as it is.
        View sheet = window.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (sheet != null) {
            BottomSheetBehavior.from(sheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            settle();
        }
    }

    /** In a list, a scrolling view or a pager: brought on the screen by a swipe. */
    private static boolean scrolls(View v) {
        // Walks every ancestor up to the view root, whose parent is not a View, so a scrolling
        // container at any depth counts.
        for (ViewParent p = v.getParent(); p instanceof View; p = p.getParent())
            if (p instanceof ScrollView || p instanceof HorizontalScrollView || p instanceof NestedScrollView
                    || p instanceof RecyclerView || p instanceof AbsListView || p instanceof ViewPager) return true;
        return false;
    }

    /** The page of a pager that holds the view (null if none): pages may overlap by the margin the code gives the pager. */
    private static View page(View v) {
        // Returns the ancestor whose parent is the pager, which is the page itself; views on the
        // same page get the same result.
        for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) if (c.getParent() instanceof ViewPager) return c;
        return null;
    }

    /** One of the two lies under an opaque screen put over the other's (rule 1 of the layouts: a screen covers the one below). */
    private static boolean coveredByScreen(View a, View b) {
        View upper = a, lower = b;
        while (!contains(upper.getParent() instanceof View ? (View) upper.getParent() : upper, b)) upper = (View) upper.getParent();
        ViewGroup common = (ViewGroup) upper.getParent();
        while (lower.getParent() != common) lower = (View) lower.getParent();
        View top = a;
        // Later children are drawn over earlier ones, so the branch with the higher index is on
        // top; in the example S1 wins and the walk starts from b.
        if (common.indexOfChild(upper) < common.indexOfChild(lower)) { upper = lower; top = b; }
        for (View p = top; p != upper; ) {
            p = (View) p.getParent();
            // Only ancestors above the top view, up to its branch child, are tested, and only
            // OPAQUE counts; a translucent background leaves the lower view visible, so the
            // overlap is still reported.
            if (p.getBackground() != null && p.getBackground().getOpacity() == PixelFormat.OPAQUE) return true;
        }
        return false;
    }

    private static boolean contains(View group, View v) {
        // Only a proper ancestor counts: a view does not contain itself.
        for (ViewParent p = v.getParent(); p instanceof View; p = p.getParent()) if (p == group) return true;
        return false;
    }

    /** Frames pass and are drawn, as on a screen: a pager's or list's smooth scroll moves as it is drawn. */
    private static void settle() {
        // Only the activity's window is drawn, so a dialog's window gets idle time but no draw.
        View screen = controller.get().getWindow().getDecorView();
        // A bitmap the size of the window is made on each call; drawing into it runs the draw
        // pass, where a scroller's computeScroll moves an animated scroll forward.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // Ten rounds of idle and draw; a scroll that needs more frames than that is still moving
        // when the caller reads positions.
        for (int i = 0; i < 10; i++) {
            idle();
            screen.draw(canvas);
        }
    }
}
