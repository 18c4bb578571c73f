package com.bramevel.ui.activity;

import static com.bramevel.ui.activity.MapsActivityTest.server;
import static com.bramevel.ui.activity.MapsActivityTest.startFinder;
import static com.bramevel.ui.activity.MapsActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import com.bramevel.LSHotspot;
import com.bramevel.ui.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReportProblemActivityTest {
    /**
     * Also used by HotspotReportHelperTest. UID is the field checked in the sent report.
     */
    static final String HOTSPOT = "{\"UID\":\"SF002\",\"SiteName\":\"Market Street Hotel\",\"SiteType\":\"hotel\","
            + "\"SSID\":\"MSH_Guest\",\"Latitude\":37.789,\"Longitude\":-122.401}";

    @Before
    public void setUp() throws Exception {
        startFinder();
    }

    @Test
    public void aReportedProblemReachesTheHotspotServer() throws Exception {
        // Reports from other tests stay on the shared server, so only those after this count are
        // looked at.
        int before = server.getReports().size();
        LSHotspot hotspot = new Gson().fromJson(HOTSPOT, LSHotspot.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportProblemActivity.class)
                .putExtra("LSHOTSPOT", hotspot.toJsonString());
        ReportProblemActivity activity = Robolectric.buildActivity(ReportProblemActivity.class, intent).setup().get();
        Button submit = activity.findViewById(R.id.submit);
        // Submit stays disabled until a problem is ticked or text is typed.
        assertFalse("nothing ticked or typed: nothing to submit", submit.isEnabled());

        // check2 shows up in the report as the ProblemType "hotspot_not_working".
        activity.findViewById(R.id.check2).performClick();
        ((EditText) activity.findViewById(R.id.feedback)).setText("Login page never loads");
        assertTrue(submit.isEnabled());
        submit.performClick();

        waitFor(() -> server.getReports().size() > before);
        // Reports are appended, so index `before` is the one sent by this test.
        JsonObject report = server.getReports().get(before);
        assertEquals("SF002", report.get("UID").getAsString());
        assertEquals("hotspot_not_working", report.getAsJsonArray("ProblemType").get(0).getAsString());
        assertEquals("Login page never loads", report.get("Feedback").getAsString());
        // The thank-you toast may come after the report arrives, so it is awaited separately.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Thank you for your feedback.", ShadowToast.getTextOfLatestToast());
    }
}
