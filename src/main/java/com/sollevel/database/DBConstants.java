/*
 * Shares two string constants, IMPORTED and CONSOLIDATED, with any class that implements or
 * references this interface.
 */
package com.sollevel.database;

public interface DBConstants {
	public final static String IMPORTED = "IMPORTED";
	public final static String CONSOLIDATED = "CONSOLIDATED";
}
