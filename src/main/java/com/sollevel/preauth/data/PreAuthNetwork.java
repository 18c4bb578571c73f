/*
 * Describes one network that needs pre-auth: its name, match type, redirect and user-agent
 * settings, and an ordered list of PreAuthAction entries.
 */
package com.sollevel.preauth.data;

import java.util.ArrayList;

/**
 * Data structure for network that requires preAuth.
 *
 */

public class PreAuthNetwork {

    public String networkName = "";
    public String matchType = "";
    public boolean followHTMLRedirect = false;
    public String userAgent = "";
    public ArrayList<PreAuthAction> actions = new ArrayList<PreAuthAction>();

}
