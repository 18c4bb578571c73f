package com.sollevel.aid;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * The advertising id record posted to the AID service; toString gives its JSON.
 */
public class AidRecord
{
    /** record type */
    String ty;
    /** record version */
    String ver;
    /** creation time, ms since the epoch */
    long t;
    /** advertising id */
    String id;
    /** limit-ad-tracking */
    boolean lat;
    /** client id from the server */
    String cid;
    /** device attributes */
    JsonObject dv;

    @Override
    public String toString()
    {
        // Gson uses the field names as JSON keys, so renaming a field changes the posted record.
        return new Gson().toJson(this);
    }
}
