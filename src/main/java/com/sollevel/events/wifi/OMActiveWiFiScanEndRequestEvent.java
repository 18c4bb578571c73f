package com.sollevel.events.wifi;

import com.sollevel.events.OMEvent;

/**
 * Ends the active WiFi scans that an OMActiveWiFiScanRequestEvent asked for.
 */
public class OMActiveWiFiScanEndRequestEvent extends OMEvent
{
}
