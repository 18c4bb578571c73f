/*
 * Defines two int VPN modes, ON_DEMAND as 0 and KNOWN_HOTSPOTS as 1.
 */
package com.sollevel.constants;

/**
 *  VPN modes
 */
public class VpnMode 
{
	public static final int ON_DEMAND = 0;
	public static final int KNOWN_HOTSPOTS = 1;
}
