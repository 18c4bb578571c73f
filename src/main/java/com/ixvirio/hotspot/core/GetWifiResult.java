package com.ixvirio.hotspot.core;

/**
 * One Wi-Fi network the hotspot library knows near a location (hotspotGetWifi): a
 * Hotspot.WiFiNetwork as the library fills it in.
 */
public class GetWifiResult extends Hotspot.WiFiNetwork {
}
