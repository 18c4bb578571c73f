package com.cysato.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import cysatostub.HelpDeskServer;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class CysatoHelpDeskSearchActivityTest {
    /**
     * Static and shared with CysatoHelpDeskArticleViewActivityTest. It is started once per run.
     */
    static HelpDeskServer server;

    /**
     * Only the first call starts a server and sets cysato.server.url. Later calls reuse both.
     */
    static void startServer() throws Exception {
        if (server == null) {
            server = HelpDeskServer.startDefault();
            System.setProperty("cysato.server.url", server.getUrl());
        }
    }

    /**
     * At most 200 rounds of 25 ms, about 5 s. A timeout is not reported, so the caller's
     * assertions must catch it. The final idle runs whatever is still queued.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() throws Exception {
        startServer();
    }

    @Test
    public void searchedArticleOpensInTheArticleView() throws Exception {
        Intent search = new Intent(RuntimeEnvironment.getApplication(), CysatoHelpDeskSearchActivity.class)
                .putExtra(CysatoHelpDeskSearchActivity.KEY_APPID, "melreren-help");
        CysatoHelpDeskSearchActivity activity = Robolectric.buildActivity(CysatoHelpDeskSearchActivity.class, search).setup().get();
        EditText input = activity.findViewById(CysatoHelpDeskSearchView.INPUT_ID);
        ListView list = activity.findViewById(android.R.id.list);

        // Two letters, below the three-letter minimum. Waiting 300 ms in real time and 300 ms of
        // looper time lets any delayed search fire before the list is checked for emptiness.
        input.setText("of");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("a query under three letters is not sent", 0, list.getAdapter().getCount());

        // Long enough to be sent.
        input.setText("offline");
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("Saving hotspots for offline use", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());

        // The click only records the started intent. The article activity is then built from that
        // same intent to check what it loads.
        list.performItemClick(row, 0, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(CysatoHelpDeskArticleViewActivity.class.getName(), open.getComponent().getClassName());
        CysatoHelpDeskArticleViewActivity article = Robolectric.buildActivity(CysatoHelpDeskArticleViewActivity.class, open).setup().get();
        WebView web = article.findViewById(CysatoHelpDeskArticleView.WEBVIEW_ID);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
        assertTrue(page.data.contains("Save this area for offline use"));
        // The base URL is the article's own address, carried over from the search result.
        assertEquals("https://help.example/articles/102-offline", page.baseUrl);
    }
}
