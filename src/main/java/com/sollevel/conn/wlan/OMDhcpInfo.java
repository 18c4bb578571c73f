/*
 * Stores a network's DHCP values as raw ints and turns the address fields into text only when a
 * getter or toString is called. The fields are package-visible and not final, so code in the same
 * package can change them after construction.
 */
package com.sollevel.conn.wlan;

import com.sollevel.util.StringUtil;
import com.sollevel.util.Util;

/**
 * Holds DHCP info of a network and returns the addresses as strings.
 */
public class OMDhcpInfo {
    int mDns1;     /* DNS 1 of the network  */
    int mDns2;     /* DNS 2 of the network */
    int mGateway;  /* Default Gateway */
    int mIpAddress; /* Assigned IP address */
    /**
     * Lease duration is returned as a plain int and is never converted, unlike the five address
     * fields.
     */
    int mLeaseDuration; /* Lease duration */
    int mServerAddress; /* Dhcp server */

    OMDhcpInfo(int dns1, int dns2, int gateway, int ipAddress, int leaseDuration, int server) {
        mDns1 = dns1;
        mDns2 = dns2;
        mGateway = gateway;
        mIpAddress = ipAddress;
        mLeaseDuration = leaseDuration;
        mServerAddress = server;
    }

    public String getDns1() {
        return StringUtil.ipAddressToString(mDns1);
    }

    public String getDns2() {
        return StringUtil.ipAddressToString(mDns2);
    }

    public String getGateway() {
        return StringUtil.ipAddressToString(mGateway);
    }

    public String getIpAddress() {
        return StringUtil.ipAddressToString(mIpAddress);
    }

    public int getLeaseDuration() {
        return mLeaseDuration;
    }

    public String getServerAddress() {
        return StringUtil.ipAddressToString(mServerAddress);
    }

    @Override
    public String toString() {
        // Built from the getters, so each address appears in the form StringUtil.ipAddressToString
        // gives it, while the lease duration is appended as its number.
        String dhcpInfo = "---DHCP Info--- dns1:" + getDns1() + " dns2:" + getDns2() + " gateway:"
                + getGateway() + " ip:" + getIpAddress() + " lease duration:" + mLeaseDuration +
                " server:" + getServerAddress();
        return Util.obfuscateParam(dhcpInfo, dhcpInfo, 1, true);
    }

}
