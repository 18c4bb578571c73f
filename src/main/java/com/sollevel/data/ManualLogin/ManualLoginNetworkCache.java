/*
 * A HashMap from string keys to manual login network records.
 */
package com.sollevel.data.ManualLogin;

import java.util.HashMap;

public class ManualLoginNetworkCache extends HashMap<String, ManualLoginNetworkRecord>
{
    private static final long serialVersionUID = -3196783858417987540L;
}
