/*
 * Captures an IP address, two DNS servers and a gateway, set through the nested Builder, and
 * serialises them in the ips shape shown in the class comment. build() passes the builder to the
 * constructor, which copies the four strings. getJSONObject writes them under the keys from
 * KeyConstants.IPStackRecordKeys.
 */
package com.sollevel.demeter.record;

import com.sollevel.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IPStackRecord
 * This class extend Record and will generate json object and will be sent to server
 * <p>
 * "ips" : {
 * "ip" : "172.16.15.117",
 * "dns" : [ "172.16.15.116", "172.16.15.116" ],
 * "gw" : "172.16.15.116"
 * }
 */

public class IPStackRecord extends Record {

    private static final String TAG = "OM.IPStackRecord";

    // IP Records
    private String mIpAddress;
    private String mDNS1, mDNS2;
    private String mGateway;

    public IPStackRecord(IPStackRecord.Builder aBuilder) {
        super(aBuilder);
        this.mIpAddress = aBuilder.mIpAddress;
        this.mDNS1 = aBuilder.mDNS1;
        this.mDNS2 = aBuilder.mDNS2;
        this.mGateway = aBuilder.mGateway;
    }

    @Override
    public JSONObject getJSONObject() {
        JSONObject object = new JSONObject();
        try {

            // org.json drops a key when put is given a null value, so an IP or gateway never set
            // on the builder is left out instead of appearing as null.
            object.put(KeyConstants.IPStackRecordKeys.IP, this.mIpAddress);

            // The DNS array always gets two puts, DNS1 then DNS2, so a consumer tells primary from
            // secondary by position.
            JSONArray arr = new JSONArray();
            arr.put(this.mDNS1);
            arr.put(this.mDNS2);
            object.put(KeyConstants.IPStackRecordKeys.DNS, arr);


            object.put(KeyConstants.IPStackRecordKeys.GATEWAY, this.mGateway);

        } catch (JSONException e) {
            // A failing put is logged and whatever was added so far is returned.
            Log.e(TAG, "Exception:", e.getMessage());
        }
        return object;
    }

    // Builder Pattern uses to create the object of IPStackRecord
    public static class Builder extends Record.Builder {

        // IP Records
        private String mIpAddress;
        private String mDNS1, mDNS2;
        private String mGateway;

        public Builder() {
        }

        public Builder addIPAddress(String ipAddress) {
            this.mIpAddress = ipAddress;
            return this;
        }


        public Builder addDNS1(String dns1) {
            this.mDNS1 = dns1;
            return this;
        }

        public Builder addDNS2(String dns2) {
            this.mDNS2 = dns2;
            return this;
        }


        public Builder addGateway(String mGateway) {
            this.mGateway = mGateway;
            return this;
        }

        public IPStackRecord build() {
            return new IPStackRecord(this);
        }
    }
}
