package com.sollevel.constants;

/**
 * InApp Notification type indexing:
 * Built-in(0), IPASS(1), Customer(2), PARTNER(3)
 */
public class InAppNotificationIndex
{
	/**
	 * These indexes run 0 to 3 without gaps, in the order named in the class comment.
	 */
	public static final int BUILTIN = 0;
	public static final int IPASS = 1;
	public static final int CUSTOMER = 2;
	public static final int PARTNER = 3;
}
