package com.sollevel.auth.fhis2;

import android.os.Bundle;

import com.sollevel.eventcenter.EventCenter;
import com.sollevel.util.Log;

import java.util.Map;

public class FHIS2ActionActivity extends BaseFHIS2Activity {

    @Override
    protected void performConnectedActions() {

        // OPEN_ACCESS means the connection came before any page was processed; ID_LOGIN_SUCCESS
        // and SSID_LOGIN_SUCCESS mark success with an ID or a non-ID config source.
        int status;
        if (this.mCurrentPage == null) {
            Log.i(getTag(), "Connected before executing actions!");
            status = FHIS2Authenticator.OPEN_ACCESS;
        } else {
            Log.i(getTag(), String.format("Connection success with %s config", mConfig.source.toString()
                    .toLowerCase()));
            status = (mConfig.source == FHISConfig.Source.ID) ? FHIS2Authenticator.ID_LOGIN_SUCCESS : FHIS2Authenticator.SSID_LOGIN_SUCCESS;
        }

        notifyActionsComplete(status);
    }

    @Override
    protected void performFailedActions(int errCode) {
        // The error code is broadcast unchanged as the completion status.
        notifyActionsComplete(errCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(getTag(), "Loading initial page for the first time");
        loadPage(mInitialUrl);
    }

    @Override
    protected void onPageFinishLoading() {
        // Page processing starts from the retrieved HTML, not from the load event itself.
        retrieveHTML();
    }


    @Override
    protected void processPage(String htmlContent) {
        int pageNumber = getCurrentPageNumber(htmlContent);
        FHISConfig.Actions action = getActionForPage(pageNumber);
        Log.i(getTag(), String.format("Action for page %d = %s",
                pageNumber, ((null != action) ? action.toString() : "")));
        if (null != action) {
            executeActions(action);
        } else {
            Log.i(getTag(), "No further actions left to be executed");
            // Running out of actions reports ID_ACTIONS_COMPLETE for an ID config source and
            // SSID_ACTIONS_COMPLETE otherwise, so listeners can tell the two sources apart.
            if (mConfig.source == FHISConfig.Source.ID) {
                notifyActionsComplete(FHIS2Authenticator.ID_ACTIONS_COMPLETE);
            } else {
                notifyActionsComplete(FHIS2Authenticator.SSID_ACTIONS_COMPLETE);
            }
        }
    }

    /**
     * Matches the HTML to a known page by similarity, else numbers it one past the current page;
     * the first page seen is always 1. Returns the number and records a new page only when that
     * number is not yet stored.
     */
    protected int getCurrentPageNumber(String htmlContent) {
        synchronized (mAllPages) {
            int pageNumber = -1;
            if (mCurrentPage != null) {
                // look for an already known page similar to the htmlContent
                for (Map.Entry<Integer, HtmlPage> entry : mAllPages.entrySet()) {
                    if (areSimilar(htmlContent, entry.getValue().pageSource, null).areSimilar) {
                        pageNumber = entry.getKey();
                        break;
                    }
                }
                if (pageNumber == -1) {
                    // Increment the page number
                    pageNumber = mCurrentPage.pageNumber + 1;
                }
            } else {
                // No current page has been set, we are probably loading for the first time
                pageNumber = 1;
            }

            // An existing entry is never replaced, so a revisited page keeps its first stored
            // source and mCurrentPage is left unchanged.
            if (!mAllPages.containsKey(pageNumber)) {
                mCurrentPage = new HtmlPage(pageNumber, htmlContent);
                mAllPages.put(pageNumber, mCurrentPage);
            }
            return pageNumber;
        }
    }

    @Override
    protected void onJSScriptsFinished() {
        //No implementation
    }

    @Override
    protected String getTag() {
        return "SMC.FHIS2ActionActivity";
    }

    /**
     * Returns the first action in config order for this page that has not run yet, or null when
     * none is left.
     */
    private FHISConfig.Actions getActionForPage(int pageNumber) {
        for (FHISConfig.Actions action : mConfig.allActions) {
            if (action.pageNumber == pageNumber && !action.isActionExecuted) {
                return action;
            }
        }
        return null;
    }

    private void notifyActionsComplete(int status) {
        EventCenter.getInstance().broadcast(new FHIS2Authenticator.FHIS2ActionsCompleteEvent(status, getInfo()));
    }

}
