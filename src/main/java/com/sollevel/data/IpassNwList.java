/*
 * Map from a string key to a list of iPass network records.
 */
package com.sollevel.data;

import java.util.HashMap;

public class IpassNwList extends HashMap<String, IpassNwRecordList>
{
	private static final long	serialVersionUID	= -8983462310258713143L;

}
