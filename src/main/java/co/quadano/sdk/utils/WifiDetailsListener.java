/*
 * Callback that receives a hotspot's details as a HotspotDataDetails object.
 */
package co.quadano.sdk.utils;

import co.quadano.sdk.pojo.HotspotDataDetails;

public interface WifiDetailsListener {
	void wifiDeails(HotspotDataDetails hotspotDetails);
}
