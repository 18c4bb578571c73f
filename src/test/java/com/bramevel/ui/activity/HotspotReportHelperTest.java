package com.bramevel.ui.activity;

import static com.bramevel.ui.activity.MapsActivityTest.server;
import static com.bramevel.ui.activity.MapsActivityTest.startFinder;
import static com.bramevel.ui.activity.MapsActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import com.bramevel.LSHotspot;
import com.bramevel.ui.R;
import com.google.gson.Gson;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HotspotReportHelperTest {
    @Before
    public void setUp() throws Exception {
        startFinder();
    }

    @Test
    public void aReportMadeOfflineIsKeptAndSentOnceOnline() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same connection can be restored after the offline part.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Both the active network and Wi-Fi are turned off, so the report is taken as made
        // offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // The server is shared and its reports pile up across tests, so counts are measured from
        // this baseline.
        int before = server.getReports().size();

        LSHotspot hotspot = new Gson().fromJson(ReportProblemActivityTest.HOTSPOT, LSHotspot.class);
        Intent intent = new Intent(context, ReportProblemActivity.class).putExtra("LSHOTSPOT", hotspot.toJsonString());
        ReportProblemActivity activity = Robolectric.buildActivity(ReportProblemActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.feedback)).setText("Wrong floor");
        activity.findViewById(R.id.submit).performClick();
        // The unsent report is expected in hsf_feedback.json in the app-private MEM_TEMP_DIR. A
        // non-empty file means it was stored.
        java.io.File kept = new java.io.File(context.getDir("MEM_TEMP_DIR", Context.MODE_PRIVATE), "hsf_feedback.json");
        waitFor(() -> kept.length() > 0);
        assertEquals("nothing is sent while offline", before, server.getReports().size());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The resend is started explicitly. The test does not rely on anything sending it when the
        // connection returns.
        new HotspotReportHelper(context).checkOfflineSavedFeedBack();
        waitFor(() -> server.getReports().size() > before);
        assertEquals(before + 1, server.getReports().size());
        // New reports are appended, so the one sent here sits at index `before`.
        assertEquals("Wrong floor", server.getReports().get(before).get("Feedback").getAsString());
    }
}
