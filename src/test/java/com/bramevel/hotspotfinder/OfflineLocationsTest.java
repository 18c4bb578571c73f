package com.bramevel.hotspotfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bramevel.ILSHotspotFinder;
import com.bramevel.LSCore;
import com.bramevel.LSHotspot;
import com.bramevel.LSHotspotResponse;
import com.bramevel.db.entity.LSOfflineLocationEntity;
import com.bramevel.hotspotfinder.constants.EnumSearchStatus;
import com.bramevel.ui.activity.MapsActivityTest;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfflineLocationsTest {
    /** Downloads the box around Midtown New York and returns the final status code. */
    private static int download(ILSHotspotFinder finder, String name) throws InterruptedException {
        // Capacity 10. add() throws IllegalStateException if more than ten codes pile up unread.
        BlockingQueue<Integer> codes = new ArrayBlockingQueue<>(10);
        finder.downloadOfflineLocations(40.77, -73.97, 40.73, -74.01, name, (code, entity) -> codes.add(code));
        Integer code;
        do {
            // Each wait is capped at 10 s. A timeout gives null, reported as -1. Every 111 is
            // skipped and the first other code returned.
            code = codes.poll(10, TimeUnit.SECONDS);
        } while (code != null && code == 111);
        return code == null ? -1 : code;
    }

    @Test
    public void aSavedAreaIsSearchableOfflineAndCannotBeSavedTwice() throws Exception {
        MapsActivityTest.startFinder();
        ILSHotspotFinder finder = LSCore.getHotspotFinder();
        // The first download of the box ends with 112. A second download of the same box under
        // another name ends with 110, so the match is by box, not name.
        assertEquals(112, download(finder, "Midtown"));
        assertEquals("the same box is already saved", 110, download(finder, "Midtown again"));

        BlockingQueue<LSHotspotResponse> results = new ArrayBlockingQueue<>(1);
        // Only the OFFLINE_SEARCH_SUCCESS status is kept. Other statuses are ignored so the single
        // slot holds the result.
        finder.searchOfflineDb("espresso", (status, response, error) -> {
            if (status == EnumSearchStatus.OFFLINE_SEARCH_SUCCESS) results.add(response);
        });
        // poll() gives null after 10 s, and the test then fails on getHotspots().
        List<LSHotspot> found = results.poll(10, TimeUnit.SECONDS).getHotspots();
        assertEquals(1, found.size());
        assertEquals("Hudson Espresso", found.get(0).getSiteName());

        boolean listed = false;
        for (LSOfflineLocationEntity entity : finder.getSavedOfflineLocations()) {
            // The saved list is searched by name rather than checked for size.
            listed |= "Midtown".equals(entity.getName());
        }
        assertTrue(listed);
    }
}
