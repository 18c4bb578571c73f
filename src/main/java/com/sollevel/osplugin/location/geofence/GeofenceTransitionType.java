package com.sollevel.osplugin.location.geofence;

/**
 * Whether the device entered or left a geofence.
 */
public enum GeofenceTransitionType
{
	/**
	 * ordinal() follows this order: ENTRY is 0 and EXIT is 1.
	 */
	ENTRY,
	EXIT
}
