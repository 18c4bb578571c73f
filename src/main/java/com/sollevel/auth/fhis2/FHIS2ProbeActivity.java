package com.sollevel.auth.fhis2;

import android.os.Bundle;

import com.sollevel.auth.fhis2.html.ActionSetCreator;
import com.sollevel.auth.fhis2.html.HtmlActionSet;
import com.sollevel.auth.fhis2.html.HtmlElement;
import com.sollevel.auth.fhis2.html.HtmlElementExtractor;
import com.sollevel.conn.amion.TestAmIOn;
import com.sollevel.constants.EnumTransportNetwork;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMInternetValidatedEvent;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.util.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * Special subclass of FHIS2Activity which partially overrides the functionality of the FHIS2Activity.
 * Primary differences are -
 * 1. It uses whatever criteria is required to load the initial page
 * 2. After all actions are executed, akin to an FHIS2 activity, it checks AmIOn status
 * 3. If AmIOn is successful, probe is successful. Skips all further criteria checks
 */

public class FHIS2ProbeActivity extends BaseFHIS2Activity {

    /**
     * Request IDs passed to testAmIOn and handed back to onAmIOnComplete, which routes on them.
     */
    private static final int PAGE_FINISHED_AMION = 1;
    private static final int PROBE_FINISHED_RETRY_AMION = 2;
    private static final int EXTERNAL_VALIDATED_RECEIVED = 3;
    /**
     * Minimum gap between two AmIOn checks started by Wi-Fi NET_VALIDATED events, in milliseconds
     * (15 s).
     */
    private static final long NET_VALIDATED_MIN_TIME = 15000L;
    /**
     * The check is "retries < 2", so the initial page loads once and can then reload up to twice,
     * three loads in all.
     */
    private static final int MAX_INITIAL_PAGE_RETRIES = 2;


    /**
     * The initial page may come up without the headless browser being able to find any clickable actions or
     * forms etc. In such a case, the initial page is reloaded a limited number of times.
     */

    private int mInitialPageRetries = 0;
    /**
     * Counts the extra AmIOn checks made after every action set has run. See onAmIOnComplete for
     * the limit.
     */
    private int mProbeFinishedAmIOnRetries = 0;
    private long mLastNetValidatedTime = 0L;
    private NetValidatedReceiver mNetValidatedReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both counters are reset before the first load, so a new probe starts with its full retry
        // budget.
        mInitialPageRetries = 0;
        mProbeFinishedAmIOnRetries = 0;

        // Subscribe before the first load, so a NET_VALIDATED event that arrives while the page is
        // loading is still handled.
        createNetworkCallback();

        Log.i(getTag(), "Loading initial page for the first time");
        loadPage(mInitialUrl);
    }

    @Override
    protected String getTag() {
        return "SMC.FHIS2ProbeActivity";
    }

    @Override
    protected void performFailedActions(int externalErrorCode) {
        // -1 means the caller gave no error code; it is reported as PROBE_FAILED.
        if (externalErrorCode == -1) {
            externalErrorCode = FHIS2Authenticator.PROBE_FAILED;
        }
        notifyActionsComplete(false, externalErrorCode, getInfo());
    }

    @Override
    protected void performConnectedActions() {
        int externalErrorCode;
        // A current page means at least one page was processed before the connection was found, so
        // the result uses code PROBE_SUCCESS instead of OPEN_ACCESS.
        if (mCurrentPage != null) {
            // Popped a previous interaction. Notify user so that the user can solve any CAPTCHAs etc.
            externalErrorCode = FHIS2Authenticator.PROBE_SUCCESS;
        } else {
            externalErrorCode = FHIS2Authenticator.OPEN_ACCESS;
        }
        notifyActionsComplete(true, externalErrorCode, getInfo());
    }

    @Override
    public void onAmIOnComplete(TestAmIOn.INTERNET_STATUS status, int id) {
        // The NET_VALIDATED AmIOn is sent with a special ID.
        // If connected, abort all further "browser actions" immediately
        if (id == EXTERNAL_VALIDATED_RECEIVED) {
            // Results for the NET_VALIDATED check are handled here only. A status other than
            // CONNECTED is ignored, and the probe keeps running its browser actions.
            Log.i(getTag(), "NET_VALIDATED AmIOn status = ", status);
            if (status == TestAmIOn.INTERNET_STATUS.CONNECTED) {
                Log.i(getTag(), "Received NET_VALIDATED. Aborting probe");

                // Remove all actions
                mExecutedActions.clear();

                // The executed actions are cleared before the success is reported.
                notifyActionsComplete(true, FHIS2Authenticator.OPEN_ACCESS, getInfo());
            }
            return;
        }

        // A CONNECTED status for any other ID ends the probe as connected.
        Log.i(getTag(), "AmIOn complete. Status = ", status, " ID = ", id);
        if (status == TestAmIOn.INTERNET_STATUS.CONNECTED) {
            performConnectedActions();
        } else {
            // After a page load the probe only goes on reading the HTML when it is still offline.
            if (id == PAGE_FINISHED_AMION) {
                // Not online yet, go on processing the current page
                retrieveHTML();
            } else {
                if (id == PROBE_FINISHED_RETRY_AMION) {
                    // The counter is checked before it is incremented (0, 1, 2), so up to three
                    // more checks follow the first one. That makes four tries, each after a 2 s
                    // delay, before the probe fails.
                    if (mProbeFinishedAmIOnRetries <= 2) {
                        mProbeFinishedAmIOnRetries++;
                        checkAmIOnStatus(PROBE_FINISHED_RETRY_AMION);
                        return;
                    }
                    // All actions executed. No success.
                    Log.i(getTag(), "All actions executed. All AmIOn attempts failed. Probe unsuccessful");
                    performFailedActions(-1);
                }
            }
        }
    }

    /**
     * Delay and test AmIOn
     */

    private void checkAmIOnStatus(int amIOnCode) {
        // Waits 2000 ms before the check, so a login that was just submitted has time to take
        // effect.
        delay(2000);
        testAmIOn(amIOnCode);
    }


    @Override
    protected void onPageFinishLoading() {
        // The first page has nothing to check yet, so it is parsed at once. Later pages get an
        // AmIOn check first, and retrieveHTML runs only if that check is not CONNECTED.
        if (mCurrentPage == null) {
            retrieveHTML();
        } else {
            checkAmIOnStatus(PAGE_FINISHED_AMION);
        }
    }

    @Override
    protected void onJSScriptsFinished() {
    }

    @Override
    protected void processPage(String html) {
        // All reads and writes of the page map happen under this lock, including the renumbering
        // of action counts.
        synchronized (mAllPages) {
            long then = System.currentTimeMillis();
            boolean cachePatternMatched = false;
            if (mCurrentPage != null) {
                // The page is first compared with the current page to spot a reload of the same
                // page.
                cachePatternMatched = areSimilar(html, mCurrentPage.pageSource, mCurrentPage.interactableElements).areSimilar;
            }

            if (cachePatternMatched) {
                // Page refresh. Remove entry for the pattern in the pages executed
                if (isActivityDead()) return;

                Log.i(getTag(), "Page reloaded");
                // Boxed so the page number is removed as a value, not as an index, when the
                // collection also has remove(int).
                mExecutedActions.remove(Integer.valueOf(mCurrentPage.pageNumber));

                // On a reload the next pending action set of the same page is run. If none is
                // left, the flow starts over from the initial page.
                if (!executeNextSetOfActions()) {
                    // Reload the initial page
                    resetAndReloadOriginalPage();
                }
            } else {
                //Enter the next set of pages!!
                int currentPage = -1;

                // Normally, we'll pick the next page in sequence
                if (mCurrentPage != null) {
                    // Check old pages to see if it matches
                    for (Map.Entry<Integer, HtmlPage> entry : mAllPages.entrySet()) {
                        // A page that is not the current one may still match an earlier page. The
                        // first match in map order wins.
                        cachePatternMatched = areSimilar(html, entry.getValue().pageSource, entry.getValue().interactableElements).areSimilar;
                        if (cachePatternMatched) {
                            currentPage = entry.getKey();
                            break;
                        }
                    }

                    // We have to go to the next page number
                    if (currentPage == -1) {
                        // An unmatched page is numbered one past the current page, even when the
                        // current page was itself an earlier page that matched again.
                        currentPage = mCurrentPage.pageNumber + 1;
                        Log.i(getTag(), "New page found! Page number ", currentPage);
                    }

                } else {
                    // With no current page, this HTML is the landing page and is always numbered
                    // 1.
                    currentPage = 1;
                }

                long now = System.currentTimeMillis();
                Log.d(getTag(), "processPage: Total time = " + (now - then));

                // Stops without changing any state once the activity is gone.
                if (isActivityDead()) return;

                // We have never seen this page. Lets act on it
                if (!mAllPages.containsKey(currentPage)) {
                    LinkedList<HtmlElement> interactableElements = new LinkedList<HtmlElement>(
                            HtmlElementExtractor.getInteractableElements(html));
                    mCurrentPage = new HtmlPage(currentPage, html);
                    mCurrentPage.interactableElements.addAll(interactableElements);
                    mAllPages.put(currentPage, mCurrentPage);

                    // Create the action sets to be executed on this page
                    LinkedList<HtmlActionSet> actionSets = ActionSetCreator.createActionList(interactableElements);
                    // We need to increment newly found actionsets with already existing actions
                    if (actionSets.size() > 0) {
                        // Earlier pages have to run their action sets once more for each extra
                        // alternative on this page. This happens before this page's own sets are
                        // added.
                        incrementActionsInOldPages(currentPage, actionSets.size());

                        for (int cntr = 0; cntr < actionSets.size(); cntr++) {
                            // Keys 0..n-1 in creation order. executeNextSetOfActions takes them in
                            // the map's iteration order.
                            mCurrentPage.actionSets.put(cntr, actionSets.get(cntr));

                        }

                        if (!executeNextSetOfActions()) {
                            // Reload the initial page
                            resetAndReloadOriginalPage();
                        }

                    } else {
                        // Weird situation, shouldn't come here
                        if (currentPage != 1) {
                            Log.i(getTag(), "Cannot find any actions on this page. Trying to reload original page");
                            resetAndReloadOriginalPage();
                        } else {
                            // Forget this page and unset the current page
                            mCurrentPage = null;
                            // A landing page with no actions is dropped, so the next load is
                            // treated as page 1 again.
                            mAllPages.remove(currentPage);

                            // A meta refresh will load another page by itself, so no reload is
                            // forced and no retry is used up.
                            if (HtmlElementExtractor.hasMetaRefresh(html)) {
                                Log.i(getTag(), "meta-refresh URL is present! Waiting..");
                                return;
                            }
                            Log.i(getTag(), "Cannot find any elements to work with! Retrying..");
                            retryInitialPage();
                        }
                    }

                } else {
                    Log.i(getTag(), "Old page matched! Page = ", currentPage);
                    mCurrentPage = mAllPages.get(currentPage);

                    if (!executeNextSetOfActions()) {
                        // Reload the initial page
                        resetAndReloadOriginalPage();
                    }
                }
            }
        }
    }

    // When a new page is found, we need to reconfigure old pages to execute the actions of the new page also

    private void incrementActionsInOldPages(int newPage, int size) {
        for (Map.Entry<Integer, HtmlPage> entry : mAllPages.entrySet()) {
            if (entry.getKey() < newPage) {
                for (HtmlActionSet actionSet : entry.getValue().actionSets.values()) {
                    // Example: if a new page yields 3 action sets, every set on a lower page gets
                    // +2, so each earlier path is repeated for every alternative on the new page.
                    actionSet.timesToBeExecuted += (size - 1);
                }
            }
        }
    }

    private void retryInitialPage() {
        if (mInitialPageRetries < MAX_INITIAL_PAGE_RETRIES) {
            mInitialPageRetries++;
            loadPage(mInitialUrl);
        } else {
            Log.i(getTag(), "Max initial retries exceeded. Failing probe");
            performFailedActions(-1);
        }
    }

    private boolean executeNextSetOfActions() {
        Iterator<Map.Entry<Integer, HtmlActionSet>> iterator = mCurrentPage.actionSets.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, HtmlActionSet> actionSetEntry = iterator.next();

            HtmlActionSet actionSet = actionSetEntry.getValue();
            // Runs the first set with runs left, then stops. Only one set runs per page visit.
            if (actionSet.timesExecuted < actionSet.timesToBeExecuted) {
                if (actionSet.timesExecuted == 0) {
                    // The first run of a set starts a new branch, so the counters of all higher
                    // pages are reset.
                    resetAllActionsInChildPages();
                }
                actionSet.timesExecuted++;
                Log.i(getTag(), "Executing action set ", actionSetEntry.getKey(), ", Total times executed = ",
                        actionSet.timesExecuted, ", Actions = ", actionSet.toString());

                executeProbeActions(actionSet.actionList);
                return true;
            }
        }
        // False means every set on this page has used up its runs.
        return false;
    }

    /**
     * If a page is refreshed, all it's children pages need to be reloaded entirely. This function "resets" the
     * actions to be executed for all pages with page number higher than the current one
     */

    private void resetAllActionsInChildPages() {
        for (Map.Entry<Integer, HtmlPage> entry : mAllPages.entrySet()) {
            if (entry.getKey() > mCurrentPage.pageNumber) {
                for (HtmlActionSet actionSet : entry.getValue().actionSets.values()) {
                    actionSet.timesExecuted = 0;
                }
            }
        }
    }

    private void resetAndReloadOriginalPage() {
        // When page 1 has no sets left, every path has been tried. Only the final AmIOn retries
        // remain.
        if (mCurrentPage.pageNumber == 1) {
            checkAmIOnStatus(PROBE_FINISHED_RETRY_AMION);
            return;
        }

        Iterator<HtmlActionSet> actionSetIterator = mCurrentPage.actionSets.values().iterator();
        while (actionSetIterator.hasNext()) {
            HtmlActionSet actionSet = actionSetIterator.next();
            // Only this page's counters are reset, so its sets can run again when the flow comes
            // back to it.
            actionSet.timesExecuted = 0;
        }
        Log.i(getTag(), "All actions reset. Loading initial page");
        loadPage(mInitialUrl);
    }

    private void createNetworkCallback() {
        mNetValidatedReceiver = new NetValidatedReceiver();
        EventCenter.getInstance().subscribe(OMInternetValidatedEvent.class, mNetValidatedReceiver);
    }

    @Override
    protected void onAbortReceived() {
        unregisterNetworkCallback();
        super.onAbortReceived();
    }

    @Override
    protected void onDestroy() {
        unregisterNetworkCallback();

        super.onDestroy();
    }

    private void unregisterNetworkCallback() {
        // The null check and the reset to null let both abort and destroy call this, in any order,
        // without unsubscribing twice.
        if (mNetValidatedReceiver != null) {
            EventCenter.getInstance().unsubscribe(mNetValidatedReceiver);
        }
        mNetValidatedReceiver = null;
    }

    private class NetValidatedReceiver extends OMEventReceiver<OMInternetValidatedEvent> {
        @Override
        public void onEvent(OMInternetValidatedEvent event) {
            // Initiate CheckAmIOn for Wifi network

            boolean shouldTestAmIOn = false;
            // Only Wi-Fi validation events start a check. Events from other transports are
            // ignored.
            if (event.getTransportType() == EnumTransportNetwork.TRANSPORT_NETWORK_WIFI) {

                // Don't test AmIOn if the previous event was received within MIN_TIME. There may be multiple
                // network validated events coming one after another
                shouldTestAmIOn = ((System.currentTimeMillis() - mLastNetValidatedTime) > NET_VALIDATED_MIN_TIME);
                if (shouldTestAmIOn) {
                    Log.i(getTag(), "Received NET_VALIDATED. Checking AmIOn");
                    // The time is stamped only when a check actually starts, so events that are
                    // skipped do not push the gap further out.
                    mLastNetValidatedTime = System.currentTimeMillis();
                    testAmIOn(EXTERNAL_VALIDATED_RECEIVED);
                }
            }
        }
    }
}
