/*
 * Carries the outcome of an access-point lookup: the request list, the response list, a response
 * code, and four timings for DNS, HTTP, start and end. The lists and code are read through
 * getters, while the timings are public final fields. getStartTime and getEndTime also return two
 * of them.
 */
package com.sollevel.events;

import com.sollevel.themis.ThemisAPRequest;
import com.sollevel.themis.ThemisAPResponse;

import java.util.ArrayList;

public class OMThemisFindAPResponseEvent extends OMEvent {
    /**
     * These empty lists and the -1 code are replaced by the constructor arguments, so a null
     * argument makes the matching getter return null.
     */
    ArrayList<ThemisAPResponse> mAPsResponseList = new ArrayList<ThemisAPResponse>();
    ArrayList<ThemisAPRequest> mNetworkRequestList = new ArrayList<ThemisAPRequest>();
    int mResponseCode = -1;

    /**
     * Only start and end have getters; DnsQueryTime and HttpQueryTime are read straight from the
     * fields.
     */
    public final long DnsQueryTime;
    public final long HttpQueryTime;
    public final long StartTime;
    public final long EndTime;

    public OMThemisFindAPResponseEvent (ArrayList<ThemisAPRequest> networks, ArrayList<ThemisAPResponse> aps, int responseCode, long dnsQueryTime, long httpQueryTime, long startTime, long endTime) {
        this.mNetworkRequestList = networks;
        this.mAPsResponseList = aps;
        mResponseCode = responseCode;
        this.DnsQueryTime = dnsQueryTime;
        this.HttpQueryTime = httpQueryTime;
        this.StartTime = startTime;
        this.EndTime = endTime;
    }

    public ArrayList<ThemisAPRequest> getNetworkRequestList() {
        return mNetworkRequestList;
    }

    public ArrayList<ThemisAPResponse> getScanListResponse() {
        return mAPsResponseList;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public long getStartTime() {return StartTime;}

    public long getEndTime() {return EndTime;}
}
