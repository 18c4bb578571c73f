/*
 * Enumerates VPN types, of which OPENVPN is the single value.
 */
package com.sollevel.constants;

public enum EnumVpnType
{
	OPENVPN,
}
