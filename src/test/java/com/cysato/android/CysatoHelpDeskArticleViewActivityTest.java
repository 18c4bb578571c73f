package com.cysato.android;

import static com.cysato.android.CysatoHelpDeskSearchActivityTest.startServer;
import static com.cysato.android.CysatoHelpDeskSearchActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CysatoHelpDeskArticleViewActivityTest {
    @Before
    public void setUp() throws Exception {
        startServer();
    }

    /**
     * "Help" is only the starting title. Tests detect the loaded article by the title changing
     * away from it.
     */
    private static CysatoHelpDeskArticleViewActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CysatoHelpDeskArticleViewActivity.class)
                .putExtra(CysatoHelpDeskArticleViewActivity.KEY_APPID, "melreren-help")
                .putExtra(CysatoHelpDeskArticleViewActivity.KEY_ARTICLEURL, url)
                .putExtra(CysatoHelpDeskArticleViewActivity.KEY_TITLE, "Help");
        return Robolectric.buildActivity(CysatoHelpDeskArticleViewActivity.class, intent).setup().get();
    }

    @Test
    public void anArticleLinkLoadsThatArticleFromTheServer() throws Exception {
        CysatoHelpDeskArticleViewActivity activity = open("https://help.example/entries/104-changing-your-password");
        // contentEquals compares the title as a CharSequence without converting it first.
        waitFor(() -> !"Help".contentEquals(activity.getTitle()));
        assertEquals("Changing your password", activity.getTitle().toString());
        WebView web = activity.findViewById(CysatoHelpDeskArticleView.WEBVIEW_ID);
        // The article body reaches the WebView through loadDataWithBaseURL, so the last such load
        // is inspected.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Change password"));
    }
}
