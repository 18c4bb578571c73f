/*
 * Feeds ShowCaseActivity its steps through the static listener set with setUpListener before the
 * activity is built. The listener is reset to null after every test so no step list leaks into the
 * next one. After setup, each click and the recreation, the main looper is idled so queued
 * main-thread work runs before the tooltip views are read.
 */
package co.quadano.sdk.showcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.widget.TextView;

import co.quadano.sdk.R;
import co.quadano.sdk.showcase.showcase.ShowcaseModel;
import co.quadano.sdk.showcase.ui.showcase.ShowCaseActivity;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The showcase walks its steps with "next" and, past the last one, finishes with the number of
 * steps as the position reached.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowCaseActivityTest {

    @After
    public void reset() {
        // The listener is static, so clearing it keeps one test's steps away from the next.
        ShowCaseActivity.setUpListener(null);
    }

    @Test
    public void nextWalksEveryStepThenFinishesWithTheirCount() {
        ArrayList<ShowcaseModel> steps = new ArrayList<>();
        steps.add(new ShowcaseModel(new RectF(10, 100, 110, 200), 0f, "Wallet", "Your balance", "home", "Next", Color.WHITE));
        steps.add(new ShowcaseModel(new RectF(10, 900, 110, 1000), 50f, "Shop", "Buy a plan", "home", "Done", Color.WHITE));
        ShowCaseActivity.setUpListener(() -> steps);
        ShowCaseActivity activity = Robolectric.buildActivity(ShowCaseActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Wallet", ((TextView) activity.findViewById(R.id.textViewTooltipTitle)).getText().toString());
        // "1/2" means the first of the two steps.
        assertEquals("1/2", ((TextView) activity.findViewById(R.id.textViewTooltipCount)).getText().toString());
        activity.findViewById(R.id.tvNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Shop", ((TextView) activity.findViewById(R.id.textViewTooltipTitle)).getText().toString());
        activity.findViewById(R.id.tvNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A click past the last step finishes the activity.
        assertTrue(activity.isFinishing());
        // The -1 default would reveal a missing extra. The value 2 equals the number of steps.
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("showcase_position", -1));
    }

    @Test
    public void aRotatedShowcaseStartsAgainFromItsFirstStep() {
        ArrayList<ShowcaseModel> steps = new ArrayList<>();
        steps.add(new ShowcaseModel(new RectF(10, 100, 110, 200), 0f, "Wallet", "Your balance", "home", "Next", Color.WHITE));
        ShowCaseActivity.setUpListener(() -> steps);
        ActivityController<ShowCaseActivity> controller = Robolectric.buildActivity(ShowCaseActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // recreate destroys and rebuilds the activity, and the title returns to the first step.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Wallet", ((TextView) controller.get().findViewById(R.id.textViewTooltipTitle)).getText().toString());
    }
}
