/*
 * Contract for ordering a list of WiFiNetwork objects and for returning a WiFiNetwork for a given
 * one.
 */
package com.sollevel.conn;

import com.sollevel.conn.wlan.WiFiNetwork;

import java.util.List;

public interface INetworkSorter {

    List<WiFiNetwork> getSortedNetworks(List<WiFiNetwork> networksToSort);
    WiFiNetwork getNetwork(WiFiNetwork wifiNetwork);
    
}
