/*
 * Holds the state of one round of AP and CN network queries: pending requests, the requests and
 * responses that succeeded, DNS and query timestamps, the Kronos state and a location. Callers add
 * work through appendToPendingList or the pending setters and move results in through
 * appendToSucceededList. They read these back through getters that return the live lists, and
 * isAnyPending and the two hasSuccessful checks summarize them. clone copies the scalar fields,
 * shares the pending lists and location, and copies each succeeded entry through that entry's own
 * clone method.
 */
package com.sollevel.themis;

import android.location.Location;

import com.sollevel.themis.cellular.ThemisCNRequest;
import com.sollevel.themis.cellular.ThemisCNResponse;
import com.sollevel.themis.consts.EnumKronosState;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores all Themis Networks requests and responses.
 */
public class ThemisNetworksPayload {

    // DNS query time and queried AP List start/stop.
    private long mDnsQueryTime = 0;
    /**
     * Both are 0 until set and are stored as given, with no check that end follows start.
     */
    private long mQueryStartTime = 0;
    private long mQueryEndTime = 0;

    /**
     * The setters replace this by reference, so later appends also change the list the caller
     * passed in; it must stay non-null for isAnyPending and appendToPendingList.
     */
    private ArrayList<ThemisAPRequest> mPendingAPRequestList;
    private ArrayList<ThemisCNRequest> mPendingCNRequestList;
    /*
     * Requests and responses that succeeded.
     */
    private SucceededList mSucceededList;

    /*
     * Indicates KronosMode in effect when the reqs/recovery are made.
     */
    private EnumKronosState mKronosState;

    /*
     * Location attached to this payload.
     */
    private Location mLocation;

    /**
     * Defaults the Kronos state to use and starts every list empty.
     */
    public ThemisNetworksPayload() {
        mKronosState = EnumKronosState.use;
        mPendingAPRequestList = new ArrayList<ThemisAPRequest>();
        mPendingCNRequestList = new ArrayList<ThemisCNRequest>();
        mSucceededList = new SucceededList();
    }
    public void setPendingAPRequestList(ArrayList<ThemisAPRequest> requestList) {
        mPendingAPRequestList = requestList;
    }

    public ArrayList<ThemisAPRequest> getPendingAPRequestList() {
        return mPendingAPRequestList;
    }

    public String getPendingAPRequestListString() {
        return ThemisAPRequest.getLogString(mPendingAPRequestList);
    }

    /**
     * Adds the passed Reqs/Responses to already succeded requess/resposes list.
     *
     * @param requestList
     * @param responseList
     */
    public void appendToSucceededList(List<ThemisAPRequest> requestList,
                                      List<ThemisAPResponse> responseList,
                                      List<ThemisCNRequest> cnRequestList,
                                      List<ThemisCNResponse> cnResponseList) {

        // All four lists must be non-null, since ArrayList.addAll throws on null. Entries are
        // appended in order and duplicates are kept. The four lists are appended independently,
        // with no check that their sizes match.
        mSucceededList.mAPRequestList.addAll(requestList);
        mSucceededList.mResponseList.addAll(responseList);
        mSucceededList.mCNRequestList.addAll(cnRequestList);
        mSucceededList.mCNResponseList.addAll(cnResponseList);
    }
    /**
     * These getters return the internal lists themselves, so changes made by the caller alter this
     * payload.
     */
    public ArrayList<ThemisAPRequest> getSucceededAPRequestList() {
        return mSucceededList.mAPRequestList;
    }

    public ArrayList<ThemisAPResponse> getSucceededAPResponseList() {
        return mSucceededList.mResponseList;
    }

    public ArrayList<ThemisCNRequest> getSucceededCNRequestList() {
        return mSucceededList.mCNRequestList;
    }

    public ArrayList<ThemisCNResponse> getSucceededCNResponseList() {
        return mSucceededList.mCNResponseList;
    }

    /**
     * True once any AP response has been appended; succeeded requests alone do not count.
     */
    public boolean hasSuccessfulResponses() { return mSucceededList.mResponseList.size() > 0; }

    public boolean hasSuccessfulCNResponses() { return mSucceededList.mCNResponseList.size() > 0; }
    public boolean isAnyPending() {
        // For example, 0 pending AP requests and 2 pending CN requests gives true.
        return mPendingAPRequestList.size() > 0 || mPendingCNRequestList.size() > 0;
    }
    public void setDnsQueryTime(long elapsedTime) {
        mDnsQueryTime = elapsedTime;
    }

    public long getDnsQueryTime() {
        return mDnsQueryTime;
    }

    public void setQueryStartTime(long ts) {
        mQueryStartTime = ts;
    }
    public void setQueryEndTime(long ts) {
        mQueryEndTime = ts;
    }
    public long getQueryStartTime() {
        return mQueryStartTime;
    }
    public long getQueryEndTime() {
        return mQueryEndTime;
    }

    public Location getLocation() {
        return mLocation;
    }
    public void setLocation(Location location) {
        mLocation = location;
    }

    public void setPendingCNRequestList(ArrayList<ThemisCNRequest> cnRequestList) {
        mPendingCNRequestList = cnRequestList;
    }
    public ArrayList<ThemisCNRequest> getPendingCNRequestList() {
        return mPendingCNRequestList;
    }
    public EnumKronosState getKronosState() {
        return mKronosState;
    }
    public void setKronosState(EnumKronosState kronosState) {
        mKronosState = kronosState;
    }
    /**
     * Appends to pending request list. AP and CN reqs are appended separately.
     *
     * @param requestsAP - AP requests
     * @param requestsCN - CN requests
     */
    public void appendToPendingList(ArrayList<ThemisAPRequest> requestsAP,
                                           ArrayList<ThemisCNRequest> requestsCN) {
        // Null arguments are skipped here, unlike in appendToSucceededList.
        if (requestsAP != null) {
            mPendingAPRequestList.addAll(requestsAP);
        }
        if (requestsCN != null) {
            mPendingCNRequestList.addAll(requestsCN);
        }
    }

    /**
     * Creates a copy of this class. The pending lists are shared, the succeeded
     * entries are cloned.
     *
     * @return - A copy of this class.
     */
    @Override
    public ThemisNetworksPayload clone() {
        // Starts from a fresh payload whose succeeded lists are empty, then overwrites the
        // remaining fields.
        ThemisNetworksPayload payload = new ThemisNetworksPayload();
        payload.mDnsQueryTime = this.mDnsQueryTime;
        payload.mKronosState = this.mKronosState;
        payload.mLocation = this.mLocation;
        // Because the same list objects are assigned, appending pending requests to the copy also
        // appends them to this payload.
        payload.mPendingAPRequestList = this.mPendingAPRequestList;
        payload.mPendingCNRequestList = this.mPendingCNRequestList;
        payload.mQueryEndTime = this.mQueryEndTime;
        payload.mQueryStartTime = this.mQueryStartTime;

        for (ThemisAPRequest request : mSucceededList.mAPRequestList) {
            payload.mSucceededList.mAPRequestList.add(request.clone());
        }
        for (ThemisAPResponse response : mSucceededList.mResponseList) {
            // Each response is copied by calling clone with its own source.
            payload.mSucceededList.mResponseList.add(response.clone(response.getSource()));
        }
        for (ThemisCNRequest cnRequest : mSucceededList.mCNRequestList) {
            // Null CN entries are dropped, so the copy can be shorter; for example, [a, null, b]
            // becomes two entries.
            if (cnRequest != null) {
                payload.mSucceededList.mCNRequestList.add(new ThemisCNRequest(cnRequest.clone()));
            }
        }
        for (ThemisCNResponse cnResponse : mSucceededList.mCNResponseList) {
            if (cnResponse != null) {
                payload.mSucceededList.mCNResponseList.add(
                        cnResponse.clone(cnResponse.CellularNetwork));
            }
        }
        return payload;
    }

    /**
     * Inner class which holds request, response pairs that succeeded.
     */
    private class SucceededList {
        private ArrayList<ThemisAPRequest> mAPRequestList;
        private ArrayList<ThemisAPResponse> mResponseList;
        private ArrayList<ThemisCNRequest> mCNRequestList;
        private ArrayList<ThemisCNResponse> mCNResponseList;

        private SucceededList() {
            mAPRequestList = new ArrayList<ThemisAPRequest>();
            mResponseList = new ArrayList<ThemisAPResponse>();
            mCNRequestList = new ArrayList<ThemisCNRequest>();
            mCNResponseList = new ArrayList<ThemisCNResponse>();
        }
    }
}
