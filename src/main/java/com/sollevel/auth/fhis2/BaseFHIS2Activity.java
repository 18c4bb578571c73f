/*
 * Drives a hidden WebView through a series of pages, runs JavaScript actions on them and hands
 * each page's HTML to a subclass for analysis. Launch extras fill the shared protected fields. A
 * 300 ms timer, fed by the WebView's start, finish and progress callbacks, then decides when a
 * page counts as loaded and calls onPageFinishLoading. Scripts report back through the
 * "pageScript" bridge: parseHtml routes page source to performConnectedActions or processPage, and
 * actionsCompleted signals onJSScriptsFinished. The pages and actions gathered are packed by
 * getInfo and broadcast as a probe-complete event. An abort broadcast or onDestroy sets
 * mIsAborted, after which every callback, script and timer tick does nothing.
 */
package com.sollevel.auth.fhis2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sollevel.R;
import com.sollevel.auth.fhis2.html.HtmlActionSet;
import com.sollevel.auth.fhis2.html.HtmlElement;
import com.sollevel.auth.fhis2.html.HtmlElementExtractor;
import com.sollevel.auth.fhis2.html.JScriptCreator;
import com.sollevel.auth.fhis2.html.RandomizedValuesPref;
import com.sollevel.cmpolicy.CMPolicyManager;
import com.sollevel.cmpolicy.SslErrorPolicy;
import com.sollevel.conn.amion.TestAmIOn;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;
import com.sollevel.util.Util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public abstract class BaseFHIS2Activity extends Activity implements TestAmIOn.IAmIOnCallback
{
    /**
     * Milliseconds passed to delay by retrieveHTML, so each HTML retrieval waits two seconds
     * first.
     */
    protected static final int DELAY_TWO_MILLIS = 2000;

    /**
     * Exclusive lower bound on the similarity score: exactly 0.7 counts as different, while 0.71
     * leads to a form-field comparison.
     */
    private static final double SIMILARITY_THRESHOLD = 0.7;
    /**
     * Compared against mTimeElapsed, which counts milliseconds, so a page gets at most 30 seconds
     * before loading is declared over.
     */
    private static final long TIMEOUT_SECONDS = 30000;
    /**
     * Milliseconds the timer waits for onPageStarted before ending the wait.
     */
    private static final long PAGE_START_GRACE_PERIOD = 10000;
    /**
     * Token inside a completion action's script that executeActions swaps for a call back into the
     * bridge.
     */
    private static final String ACTIONS_COMPLETED_PLACEHOLDER = "$ACTIONS_COMPLETED$";

    // Timer for checking page load events asynchronously.
    private Timer mTimer;
    private WebView mWebView;
    /**
     * The current task, replaced each time startTimer runs.
     */
    private PageLoadTimer mTask;

    /**
     * Set by the abort broadcast and by onDestroy and never cleared; isActivityDead reads it to
     * stop all further work.
     */
    private boolean mIsAborted = false;
    /**
     * Set by onPageFinished; together with mIsPageLoadFinished it marks a complete load.
     */
    private boolean mIsPageFinished = false;
    /**
     * Set when page progress reaches 100.
     */
    private boolean mIsPageLoadFinished = false;
    /**
     * Set in onPageStarted; the grace-period check uses it to detect a navigation that never
     * began.
     */
    private boolean mIsPageStarted = false;
    /**
     * Counts back-to-back HTML retrievals retried because the page asked for JavaScript.
     */
    private int mJavascriptRetry = 0;

    /**
     * Milliseconds since the timer started, advanced by 300 per tick and zeroed by resetTimer.
     */
    private long mTimeElapsed = 0;
    /**
     * Static, so one lock is shared by every instance; it guards replacing and cancelling mTimer.
     */
    private static final Object mTimerLock = new Object();

    // Fields which need to be available in child classes.
    protected String mInitialUrl;
    protected FHISConfig mConfig;
    protected String mUn;
    protected String mPwd;
    protected String mAction;
    protected String mSsid;
    /**
     * Replaced by the "regexes" extra in extractIntentData, so it becomes null when an intent
     * lacks that extra.
     */
    protected ArrayList<String> mRegexList = new ArrayList<String>();
    /**
     * Keyed by page number; the LinkedHashMap keeps insertion order, which getInfo follows while
     * holding this map's lock.
     */
    protected final HashMap<Integer, HtmlPage> mAllPages = new LinkedHashMap<Integer, HtmlPage>();
    /**
     * Maps a page number to the elements run on it by executeProbeActions; getExecutedActions
     * serializes it in insertion order.
     */
    protected Map<Integer, List<HtmlElement>> mExecutedActions = new LinkedHashMap<Integer, List<HtmlElement>>();

    protected HtmlPage mCurrentPage;

    /**
     * Listens for the abort action registered in onCreate and marks the activity dead before the
     * hook and finishActivity run, so later callbacks already see the abort.
     */
    private BroadcastReceiver mAbortReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action != null && action.equals("com.smcore.auth.fhis.ABORT_FHIS2"))
            {
                Log.i(getTag(), "Abort received!");
                mIsAborted = true;
                onAbortReceived();
                finishActivity();
            }
        }
    };

    /**
     * Callback that will be called when captive portal probe is complete.
     */
    @Override
    public void onTestAmIOnCallback(final TestAmIOn.INTERNET_STATUS status, int errorCode)
    {
        // Forwards unchanged to onAmIOnComplete, which does nothing unless a subclass overrides
        // it.
        onAmIOnComplete(status, errorCode);
    }

    /**
     * Result of comparing two pages.
     */
    static final class SimilarityCheckResult
    {
        final boolean areSimilar;
        /**
         * Elements extracted from the first page when form fields were compared; null when the
         * score alone decided.
         */
        final List<HtmlElement> interactables;

        SimilarityCheckResult(boolean areSimilar, List<HtmlElement> interactables)
        {
            this.areSimilar = areSimilar;
            this.interactables = interactables;
        }
    }

    /**
     * A null or empty source, or a score at or below 0.7, means different; a score of 1.0 means
     * identical; anything in between goes to an element-by-element check. For example, 0.85 leads
     * to compareAlmostSimilarPages, while 0.70 returns false with no elements. When controls is
     * given, it stands in for the elements of s2.
     */
    SimilarityCheckResult areSimilar(String s1, String s2, List<HtmlElement> controls)
    {
        if (StringUtil.isNullOrEmpty(s1) || StringUtil.isNullOrEmpty(s2))
        {
            return new SimilarityCheckResult(false, null);
        }

        double similarity = StringUtil.getSimilarityPercentage(s1, s2);
        // Two pages are identical.
        if (similarity == 1.0)
        {
            return new SimilarityCheckResult(true, null);
        }

        if (similarity < 1.0 && similarity > SIMILARITY_THRESHOLD)
        {
            // Compare the form fields.
            return compareAlmostSimilarPages(s1, s2, controls);
        }

        return new SimilarityCheckResult(false, null);
    }

    /**
     * Pages match only when both element lists have the same length and each pair at the same
     * position has equal identifierValue. Three elements with the same identifiers in the same
     * order give true; an extra element on one side, or two swapped, give false. The elements of
     * s1 are returned either way so the caller can reuse them.
     */
    private SimilarityCheckResult compareAlmostSimilarPages(String s1, String s2, List<HtmlElement> controls)
    {
        List<HtmlElement> l1 = HtmlElementExtractor.getInteractableElements(s1);
        // Passing controls skips extracting elements from s2 again.
        List<HtmlElement> l2 = controls == null ? HtmlElementExtractor.getInteractableElements(s2) : controls;

        if (l1.size() == l2.size())
        {
            Iterator<HtmlElement> it1 = l1.iterator();
            Iterator<HtmlElement> it2 = l2.iterator();

            while (it1.hasNext() && it2.hasNext())
            {
                HtmlElement el1 = it1.next();
                HtmlElement el2 = it2.next();

                // If identifier values dont match then the two pages are not the same.
                if (!el1.identifierValue.equals(el2.identifierValue))
                {
                    return new SimilarityCheckResult(false, l1);
                }
            }

            // All elements matched.
            // Return the list of UI elements of the current page as useful information.
            return new SimilarityCheckResult(true, l1);
        }

        return new SimilarityCheckResult(false, l1);
    }

    /**
     * Executes the given set of actions on a web page.
     * If the batch contains placeholders, JScriptCreator will convert them into actual actions and add them
     * to the HTML elements.
     * @param a - {@link FHISConfig.Actions} to be performed.
     */
    protected final void executeActions(FHISConfig.Actions a)
    {
        // Marked before any script runs, so the batch counts as executed even if the activity is
        // dead and evalJS drops every script.
        a.isActionExecuted = true;
        boolean actionCompletionFound = false;

        for (FHISConfig.Action i : a.actionList)
        {
            String action = i.action;
            // A completion action calls actionsCompleted on the bridge when its script is done,
            // which is what triggers onJSScriptsFinished.
            if (i.completionAction)
            {
                action = i.action.replace(ACTIONS_COMPLETED_PLACEHOLDER, "window.pageScript.actionsCompleted();");
                actionCompletionFound = true;
            }

            // A non-empty placeholder makes JScriptCreator build the script, which takes the place
            // of the action text prepared above.
            if (!StringUtil.isNullOrEmpty(i.placeholder))
            {
                action = JScriptCreator.getPlaceHolderedAction(i);
            }

            Log.i(getTag(), String.format("Executing action : %s", action));
            evalJS(action);
        }

        // Without a completion callback, the page load timer is the only thing that moves the flow
        // on, so it starts after all scripts are queued.
        if (!actionCompletionFound)
        {
            startTimer();
        }
        else
        {
            Log.i(getTag(), "Not starting page load timer since completion actions are present");
        }
    }

    /**
     * Evaluates the javascript on the loaded webpage.
     * @param action - Javascript code.
     */
    protected final void evalJS(final String action)
    {
        // Once aborted, scripts are dropped with only a log line.
        if (isActivityDead())
        {
            Log.e(getTag(), "Activity dead!!");
            return;
        }

        try
        {
            // myLooper is null on threads without a looper, such as the bridge worker and timer
            // threads, so they also take the runOnUiThread path; WebView calls belong on the UI
            // thread.
            Looper l = Looper.myLooper();
            if (l != getApplicationContext().getMainLooper())
            {
                // If the javascript thread is not the main thread then run the script on UI thread.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        runJS(action);
                    }
                });
            }
            else
            {
                runJS(action);
            }
        }
        catch (Exception ex)
        {
            // Failures are only logged; the caller is not told the script did not run.
            Log.e(getTag(), ex.getMessage());
        }
    }

    protected boolean isActivityDead()
    {
        return mIsAborted;
    }

    /**
     * Must run on the UI thread, which evalJS ensures. KitKat and later evaluate the script
     * directly with no result callback; older versions load it as a javascript: URL.
     */
    private void runJS(String action)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            mWebView.evaluateJavascript(action, null);
        }
        else
        {
            mWebView.loadUrl("javascript:" + action);
        }
    }

    /**
     * Starts page load timer
     */
    protected void startTimer()
    {
        try
        {
            // Clears the load flags and elapsed time and cancels any earlier timer, so only one
            // PageLoadTimer runs at a time.
            resetTimer();

            synchronized (mTimerLock)
            {
                mTimer = new Timer();
                mTask = new PageLoadTimer();
                // First tick after 300 ms, then every 300 ms, matching the 300 that PageLoadTimer
                // adds to mTimeElapsed on each tick.
                mTimer.schedule(mTask, 300, 300);
            }
        }
        catch (Exception ex)
        {
            Log.e(getTag(), ex.getMessage());
        }
    }

    /**
     * Also called from inside PageLoadTimer.run; cancelling there stops further ticks while the
     * current run completes.
     */
    private void resetTimer()
    {
        try
        {
            mIsPageFinished = false;
            mIsPageLoadFinished = false;
            mIsPageStarted = false;
            mTimeElapsed = 0;
            synchronized (mTimerLock)
            {
                if (mTimer != null)
                {
                    mTimer.cancel();
                    mTimer.purge();
                }
            }
        }
        catch (Exception ex)
        {
            Log.e(getTag(), ex.getMessage());
        }
    }

    /**
     * During probe, performs the actions.
     * @param actions - Actions to be performed.
     */
    protected final void executeProbeActions(List<HtmlElement> actions)
    {
        // mCurrentPage must be set before this is called. A second call for the same page number
        // replaces the earlier list but keeps its original position in the map.
        mExecutedActions.put(mCurrentPage.pageNumber, actions);

        // Start the timer again since we are following links.
        startTimer();

        // Scripts are queued in list order; elements with empty clickerJs are skipped but stay
        // recorded in mExecutedActions.
        for (HtmlElement i : actions)
        {
            String action = i.clickerJs;
            Log.i(getTag(), String.format("Element : %s, JS = %s", i.htmlElementType, action));
            if (!StringUtil.isNullOrEmpty(action))
            {
                // A placeholder type makes JScriptCreator generate the script in place of
                // clickerJs.
                if (!StringUtil.isNullOrEmpty(i.placeHolderType))
                {
                    Log.i(getTag(), String.format("Placeholder = %s", i.placeHolderType));
                    action = JScriptCreator.getPlaceHolderedAction(i);
                }

                evalJS(action);
            }
            else
            {
                Log.i(getTag(), "Empty JS!");
            }
        }
    }

    /**
     * Called on the timer thread once a page is judged loaded, timed out, or never started.
     */
    protected abstract void onPageFinishLoading();

    /**
     * Called on the JavaScript bridge thread when a completion action reports back.
     */
    protected abstract void onJSScriptsFinished();

    /**
     * Runs on the receiver's thread after mIsAborted is set and before the activity finishes.
     */
    protected void onAbortReceived()
    {
        // Optional functionality.
    }

    /**
     * Makes all the information collected available to FHISAuthenticator.
     */
    protected final FHIS2Info getInfo()
    {
        // Reads under the mAllPages lock. Each page contributes its source under its number and
        // appends all of its forms, in page insertion order.
        FHIS2Info info;
        synchronized (mAllPages)
        {
            info = new FHIS2Info();
            // Create the finally executed actions from the list of executed actions.
            info.executedActions = getExecutedActions();

            for (Map.Entry<Integer, HtmlPage> page : mAllPages.entrySet())
            {
                String pageSource = page.getValue().pageSource;
                info.pages.put(page.getKey(), pageSource);
                info.forms.addAll(HtmlElementExtractor.getForms(pageSource));
            }
        }

        return info;
    }

    protected final String getExecutedActions()
    {
        // Recorded probe actions take precedence over the launch configuration; with neither, the
        // result is an empty string.
        if (mExecutedActions != null && mExecutedActions.size() > 0)
        {
            try
            {
                return FHISConfig.fhisConfigFromActions(mExecutedActions);
            }
            catch (JSONException ex)
            {
                // A serialization failure also yields an empty string; the configuration JSON is
                // not used as a fallback here.
                Log.e(getTag(), ex.getMessage());
            }
        }
        else if (mConfig != null)
        {
            return mConfig.rawJson;
        }

        return "";
    }

    /**
     * Posts a URL on webview UI thread.
     * @param url - URL to post.
     */
    protected final void loadPage(final String url)
    {
        // Posted to the UI thread because the WebView is driven from there; does nothing once
        // aborted.
        if (isActivityDead())
        {
            Log.e(getTag(), "Activity dead!");
            return;
        }

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mWebView.loadUrl(url);
            }
        });
    }

    /**
     * Moves the task of the activity to the front.
     */
    protected void moveTaskToFront()
    {
        // REORDER_TO_FRONT brings the running instance forward instead of creating a new one, so
        // that instance receives this extra-less intent in onNewIntent.
        Intent i = new Intent(this, getClass());
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(i);
    }

    /**
     * Always finishes the activity after broadcasting, so this must be the last step of a probe.
     */
    protected final void notifyActionsComplete(boolean connected, int errorCode, FHIS2Info info)
    {
        Log.i(getTag(), String.format("All actions complete! Connected = %s with %d errorCode", connected, errorCode));
        broadcastStatusEvent(connected, errorCode, info);
        finishActivity();
    }

    /**
     * Failures are logged and swallowed, so notifyActionsComplete still finishes the activity.
     */
    protected void broadcastStatusEvent(boolean connected, int errorCode, FHIS2Info info)
    {
        try
        {
            FHIS2Authenticator.FHIS2ProbeCompleteEvent event =
                    new FHIS2Authenticator.FHIS2ProbeCompleteEvent(errorCode, info, connected);
            EventCenter.getInstance().broadcast(event);
        }
        catch (Exception ex)
        {
            Log.e(getTag(), ex.getMessage());
        }
    }

    /**
     * Stopping the timer first keeps another tick from calling onPageFinishLoading on a finishing
     * activity.
     */
    protected final void finishActivity()
    {
        resetTimer();
        finish();
    }

    /**
     * Receives page HTML on a worker thread started by parseHtml.
     */
    protected abstract void processPage(String html);

    /**
     * Called on a worker thread when the page contains the response_sub_string resource text.
     */
    protected abstract void performConnectedActions();

    /**
     * Called from onReceivedSslError on the UI thread when policy rejects a certificate error.
     */
    protected abstract void performFailedActions(int errorCode);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fhis_webview);

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(mAbortReceiver, new IntentFilter("com.smcore.auth.fhis.ABORT_FHIS2"));

        mWebView = (WebView) findViewById(R.id.webkit);
        // Zero lets the WebView pick the scale from the overview and wide-viewport settings below.
        mWebView.setInitialScale(0);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.setWebChromeClient(new iPassWebChromeClient());
        mWebView.setWebViewClient(new iPassWebViewClient());
        
        // add the native javascript interface.
        mWebView.addJavascriptInterface(new ParserInterface(), "pageScript");

        enableRemoteWebviewDebug();

        // Clean up the cached stuff saved by Webkit.
        clearStuff(mWebView);

        // Init the helper for saving randomized values.
        RandomizedValuesPref.init(getApplicationContext());

        // Fields are filled before any page is loaded, so subclasses can use them once
        // super.onCreate returns.
        extractIntentData(getIntent());

        // Sends the task to the background, so pages are processed without showing the WebView.
        moveTaskToBack(true);
    }

    private void enableRemoteWebviewDebug()
    {
        // Remote debugging of page content is turned on only for debuggable builds; the setting
        // applies to every WebView in the process.
        if (Util.isDebuggable(getApplicationContext()))
        {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    /**
     * Send for processing page source provided by JS.
     */
    private class ParserInterface
    {
        /**
         * Bridge methods run on a WebView background thread. Each call moves the work to a new
         * thread so the bridge returns at once, and retrieveHTML's two-second sleep there blocks
         * nothing else.
         */
        @JavascriptInterface
        public void parseHtml(final String html)
        {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (isActivityDead())
                    {
                        Log.e(getTag(), "Activity dead!");
                        return;
                    }

                    Log.i(getTag(), "parseHtml: " + html);

                    // If its an online page then perform the connected actions.
                    if (html != null && html.contains(getApplicationContext().getString(R.string.response_sub_string)))
                    {
                        performConnectedActions();
                    }
                    else
                    {
                        // A page asking for JavaScript is fetched again at most twice: with the
                        // counter at 0 or 1 a retry happens; at 2 the page is processed anyway and
                        // the counter returns to 0.
                        if (StringUtil.containsIgnoreCase(html, "enable javascript") && mJavascriptRetry < 2)
                        {
                            mJavascriptRetry++;
                            retrieveHTML();
                        }
                        else
                        {
                            mJavascriptRetry = 0;
                            processPage(html);
                        }
                    }
                }
            }).start();
        }

        // all scripts have run, and can proceed with triggering the login
        @JavascriptInterface
        public void actionsCompleted()
        {
            // Called by a completion action's script, which executeActions injected.
            onJSScriptsFinished();
        }
    }

    /**
     * Handles the generation of the page finished and loaded events.
     */
    private class PageLoadTimer extends TimerTask
    {
        /**
         * Each tick checks three ends to the wait, in order: a full load (onPageFinished plus 100%
         * progress), the timeout, and no onPageStarted within the grace period. Each calls
         * resetTimer before onPageFinishLoading, so the hook runs at most once per timer.
         */
        @Override
        public void run()
        {
            if (isActivityDead())
            {
                Log.e(getTag(), "Cancelling timer as activity is not alive");
                try
                {
                    cancel();
                }
                catch (Exception ex)
                {
                    Log.e(getTag(), ex.getMessage());
                }

                return;
            }

            // At 300 ms per tick, the timeout is reached on tick 100 (30,000 ms) and the grace
            // check on tick 34 (10,200 ms).
            mTimeElapsed+=300;
            // If both page started and page progress is complete then its the true identifier for page load.
            if (mIsPageFinished && mIsPageLoadFinished)
            {
                resetTimer();

                Log.i(getTag(), "Page finished loading completely");
                onPageFinishLoading();
            }
            // If the page fails to load within the set limit then end the page load anyway.
            // This is to stop the execution if the page is taking too long to load.
            else if (mTimeElapsed >= TIMEOUT_SECONDS)
            {
                resetTimer();

                Log.i(getTag(), "Timer elapsed because page not loaded");
                onPageFinishLoading();
            }
            else if (mTimeElapsed >= PAGE_START_GRACE_PERIOD && !mIsPageStarted)
            {
                resetTimer();

                Log.i(getTag(), "Page not started within the grace period");
                onPageFinishLoading();
            }
        }
    }

    /**
     * Web client for handling webview events
     */
    private class iPassWebViewClient extends WebViewClient
    {
        /**
         * startTimer clears every flag, so it runs before the flags are set; the reverse order
         * would erase mIsPageStarted. Every new navigation, redirects included, restarts the
         * 30-second window.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            if (isActivityDead())
            {
                return;
            }

            Log.i(getTag(), "Page started : " + url);
            startTimer();
            super.onPageStarted(view, url, favicon);
            mIsPageFinished = false;
            mIsPageStarted = true;
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            if (isActivityDead())
            {
                return;
            }

            Log.i(getTag(), "Page finished: " + url);
            super.onPageFinished(view, url);
            // Only half of the load condition; the timer also waits for progress 100.
            mIsPageFinished = true;
        }

        /**
         * Expired and untrusted certificates map to their own policy type and error code; every
         * other primary error, such as a host mismatch, is treated as invalid. The policy manager
         * decides per SSID whether loading continues; otherwise the request is cancelled and the
         * subclass receives the matching code.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            if (isActivityDead())
            {
                return;
            }

            int primaryError = error.getPrimaryError();
            Log.e(getTag(), String.format("SSL Error : %s", error.toString()));
            SslErrorPolicy.Type sslErrorType;
            int errorCode;

            switch (primaryError)
            {
                case SslError.SSL_EXPIRED:
                    Log.e(getTag(), "Expired SSL certificate found");
                    sslErrorType = SslErrorPolicy.Type.EXPIRED;
                    errorCode = FHIS2Authenticator.EXPIRED_SSL;
                    break;
                case SslError.SSL_UNTRUSTED:
                    Log.e(getTag(), "Untrusted SSL found");
                    sslErrorType = SslErrorPolicy.Type.UNTRUSTED;
                    errorCode = FHIS2Authenticator.UNTRUSTED_SSL;
                    break;
                default:
                    Log.e(getTag(), "Invalid SSL configuration found");
                    sslErrorType = SslErrorPolicy.Type.INVALID;
                    errorCode = FHIS2Authenticator.INVALID_SSL;
                    break;
            }

            if (CMPolicyManager.getInstance().shouldProcessError(mSsid, sslErrorType))
            {
                handler.proceed();
            }
            else
            {
                handler.cancel();
                Log.e(getTag(), "cancelling the request");
                performFailedActions(errorCode);
            }
        }
    }

    /**
     * Web client for handling webChrome events.
     */
    private class iPassWebChromeClient extends WebChromeClient
    {
        /**
         * Only progress 100 matters here, setting the second half of the load condition checked by
         * PageLoadTimer.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            if (isActivityDead())
            {
                return;
            }

            if (newProgress == 100)
            {
                mIsPageLoadFinished = true;
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Setting the flag first makes any pending timer tick, bridge call or WebView callback exit
     * early.
     */
    @Override
    protected void onDestroy()
    {
        mIsAborted = true;
        Log.i(getTag(), "Activity destroyed!");
        unregisterReceiver(mAbortReceiver);
        super.onDestroy();
    }

    /**
     * Reloads every field from the new intent before acting; the "login" action starts a new HTML
     * retrieval of the current page.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        extractIntentData(intent);
        if (mAction != null && mAction.equals("login"))
        {
            retrieveHTML();
        }
        else
        {
            Log.i(getTag(), "Action : ", mAction);
        }
    }

    /**
     * Sleeps two seconds on the calling thread, then queues jQuery from assets and a script that
     * sends the whole document back through parseHtml. innerHTML omits the root element, so the
     * source is wrapped in html tags again.
     */
    protected final void retrieveHTML()
    {
        delay(DELAY_TWO_MILLIS);
        // inject jquery into the page
        evalJS(getJqueryStr());
        // process stuff on page
        evalJS("window.pageScript.parseHtml('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
    }

    /**
     * An interrupt ends the wait early; it is logged and execution continues.
     */
    protected void delay(int millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
            Log.e(getTag(), e.getMessage());
        }
    }

    /**
     * A null intent leaves the previous values; otherwise every field is overwritten, and extras
     * missing from the intent become null.
     */
    private void extractIntentData(Intent it)
    {
        if (it != null)
        {
            mSsid = it.getStringExtra("ssid");
            mConfig = (FHISConfig) it.getParcelableExtra("config");
            mInitialUrl = it.getStringExtra("initialUrl");
            mUn = it.getStringExtra("un");
            mPwd = it.getStringExtra("pwd");
            mAction = it.getStringExtra("action");
            // If regexes have been sent then get them.
            mRegexList = it.getStringArrayListExtra("regexes");
        }
    }

    /**
     * Removes cache, history, the WebView database files and all cookies, so each run starts
     * without state from an earlier session.
     */
    private void clearStuff(WebView webView)
    {
        // clean up the old cache
        webView.clearCache(true);
        webView.clearHistory();
        // delete the present webview db's
        getApplicationContext().deleteDatabase("webview.db");
        getApplicationContext().deleteDatabase("webviewCache.db");
        // clear the cookies
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
    }

    /**
     * Reads the asset line by line on every call and joins the lines with newlines; any failure
     * yields an empty string, which evalJS then runs as an empty script.
     */
    private String getJqueryStr()
    {
        String jquerystr = "";
        try
        {
            InputStream inputStream = getResources().getAssets().open("scripts/jquery-2.1.3.min.js");

            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));

            StringBuilder buf = new StringBuilder();
            String str;
            while ((str = in.readLine()) != null)
            {
                buf.append(str).append("\n");
            }

            in.close();
            inputStream.close();
            jquerystr = buf.toString();
        }
        catch (Exception ex)
        {
            Log.e(getTag(), ex.getMessage());
        }

        return jquerystr;
    }

    /**
     * The result arrives asynchronously through onTestAmIOnCallback and then onAmIOnComplete;
     * nothing starts once aborted.
     */
    protected final void testAmIOn(int errorCode)
    {
        if (isActivityDead())
        {
            return;
        }

        TestAmIOn testAmIOn = new TestAmIOn();
        testAmIOn.registerCallback(this);
        testAmIOn.testConnection(getApplicationContext(), errorCode, 10, true);
    }

    protected void onAmIOnComplete(TestAmIOn.INTERNET_STATUS status, int errorCode)
    {
        // Optional functionality.
    }

    /**
     * Used as the log tag everywhere, including on timer, bridge and worker threads.
     */
    protected abstract String getTag();

    // Holds html page specific info of a page.
    public static final class HtmlPage
    {
        /**
         * HTML of the page as captured; getInfo reports it under pageNumber and extracts forms
         * from it.
         */
        String pageSource;
        int pageNumber;
        List<HtmlElement> interactableElements = new LinkedList<HtmlElement>();
        /**
         * The LinkedHashMap keeps action sets in insertion order.
         */
        HashMap<Integer, HtmlActionSet> actionSets = new LinkedHashMap<Integer, HtmlActionSet>();

        HtmlPage(int pageNum, String source)
        {
            pageSource = source;
            pageNumber = pageNum;
        }
    }
}
