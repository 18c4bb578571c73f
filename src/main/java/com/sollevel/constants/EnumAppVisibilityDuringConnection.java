/*
 * Enumerates three app visibility values: UNINITIALIZED, FOREGROUND and BACKGROUND.
 */
package com.sollevel.constants;

public enum EnumAppVisibilityDuringConnection {
	UNINITIALIZED, FOREGROUND, BACKGROUND
}
