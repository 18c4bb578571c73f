package com.sollevel.constants;

/**
 * enum for UI state as the UI need to show the text in different states:
 * e.g. WIFI Disabled version of MDS mode, the UI will show
 *      "MDS needs WIFI enabled" as well as "MDS need connection to operate"
 * note for both wifi disabled and no networks available, we need the popup menu giving
 * the other option to disabled the mdsMode
 */

public enum EnumUIState
{
	/**
	 * The MDS_ states mirror the first three WIFI_ states; only those three have an MDS
	 * counterpart here.
	 */
	WIFI_DISABLED,
	WIFI_NO_NETWORKS,
	WIFI_NETWORKS_AVAILABLE,
	WIFI_CONNECTING,
	WIFI_CONNECTED_AUTHENTICATED,
	WIFI_CONNECTED_NOT_AUTHENTICATED,
	MDS_WIFI_DISABLED,
	MDS_WIFI_NO_NETWORKS,
	MDS_WIFI_NETWORKS_AVAILABLE;
}
