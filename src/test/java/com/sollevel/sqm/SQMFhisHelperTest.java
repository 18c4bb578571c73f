/*
 * Builds a Connection accumulator tree by hand, with an SSID leaf under NetworkInfo and an FHIS
 * branch under Authentication, then asks SQMFhisHelper to write a record for session "session1".
 * It then looks in the app's private SQM directory and expects exactly one matching record whose
 * XML carries the session and the fhis payload type.
 */
package com.sollevel.sqm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.accumulator.OMLeafAccumulator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The FHIS diagnostics record written from a connection's accumulator. */
@RunWith(RobolectricTestRunner.class)
public class SQMFhisHelperTest
{
    /** A login without web view traffic has no actions queue; its record is still written. */
    @Test
    public void fhisRecordWithoutWebViewActionsIsWritten() throws Exception
    {
        Context ctx = RuntimeEnvironment.getApplication();
        OMAccumulator loginInfo = new OMAccumulator("FhisLoginInfo");
        // The FHIS branch gets only the login info child, which is the case under test.
        OMAccumulator fhis = new OMAccumulator("FHIS");
        fhis.addAccumulator(loginInfo);
        OMAccumulator authentication = new OMAccumulator("Authentication");
        authentication.addAccumulator(fhis);
        OMAccumulator networkInfo = new OMAccumulator("NetworkInfo");
        // This SSID value is the file name prefix the search below relies on.
        networkInfo.addLeafAccumulator(new OMLeafAccumulator(SQMFhisRecord.KEY_SSID, "CafeNet"));
        OMAccumulator connection = new OMAccumulator("Connection");
        connection.addAccumulator(networkInfo);
        connection.addAccumulator(new OMAccumulator("AmIOnTrace"));
        connection.addAccumulator(authentication);

        SQMFhisHelper.getInstance(ctx).createFhisRecord(connection, "session1");

        // If the filter matched no file or several, the count check below would fail.
        File[] records = ctx.getDir("SQM", Context.MODE_PRIVATE).listFiles((dir, name) -> name.startsWith("CafeNet-") && name.endsWith("sqm_fhis.xml"));
        assertEquals(1, records.length);
        String text = new String(Files.readAllBytes(records[0].toPath()), StandardCharsets.UTF_8);
        // The full record text is the failure message.
        assertTrue(text, text.contains("<extAttr2>session1</extAttr2>") && text.contains("payloadType=\"fhis\""));
    }
}
