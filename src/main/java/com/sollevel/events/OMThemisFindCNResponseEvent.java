/*
 * Carries the outcome of a cellular network lookup: the request list, the response list and a
 * response code, each replaced by the constructor's arguments.
 */
package com.sollevel.events;

import com.sollevel.themis.cellular.ThemisCNRequest;
import com.sollevel.themis.cellular.ThemisCNResponse;

import java.util.ArrayList;

public class OMThemisFindCNResponseEvent extends OMEvent {
    /**
     * The initial empty lists and the -1 code never survive construction, because the only
     * constructor overwrites all three with its arguments, even null ones.
     */
    ArrayList<ThemisCNRequest> mCNsRequestList = new ArrayList<ThemisCNRequest> ();
    ArrayList<ThemisCNResponse> mCNsResponseList = new ArrayList<ThemisCNResponse>();

    int mResponseCode = -1;

    public OMThemisFindCNResponseEvent(ArrayList<ThemisCNRequest> requestList, ArrayList<ThemisCNResponse> responseList, int responseCode) {
        mCNsRequestList = requestList;
        mCNsResponseList = responseList;
        mResponseCode = responseCode;
    }

    public ArrayList<ThemisCNRequest> getRequestList() {
        return mCNsRequestList;
    }

    public ArrayList<ThemisCNResponse> getCNResponseList() {
        return mCNsResponseList;
    }

    public int getResponseCode() {
        return mResponseCode;
    }
}
