/*
 * Date helpers that give a whole-day count between two dates and a label for the current month and
 * year.
 */
package com.sollevel.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 
 * CalUtils Utility class
 *
 */
public class CalUtils {


	public static int daysBetween(Date d1, Date d2){
		
		Calendar cal = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		
		cal.setTime(d1);
		cal2.setTime(d2);
		
		int i;
		// Steps forward one day at a time until reaching d2, so partial days round up, and a d1 at
		// or after d2 gives 0.
		for(i=0; cal.before(cal2); i++){
			cal.add(Calendar.DAY_OF_MONTH,1);
		}
		return i;
	}
	
	
	public static String getCurrentCal() {
		 return new SimpleDateFormat("MMM-yy", Locale.US).format(new Date());
	}

}
