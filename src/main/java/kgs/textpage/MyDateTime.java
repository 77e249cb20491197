/*
 * Turns epoch-millisecond timestamps into display strings in the default time zone.
 * ToDateTimeString and ToTimeString choose among four cases: today, yesterday, another year, or
 * another day of the current year. Each case picks its own pattern from the shared resource
 * bundle, which is loaded on first use, and then fills in the calendar fields. ToString uses a
 * fixed pattern and never touches the bundle.
 */
package kgs.textpage;

import java.util.Calendar;
import java.util.ResourceBundle;

public class MyDateTime {
	
	/**
	 * Shared by both formatting methods and loaded by whichever of them runs first, not when the
	 * class loads.
	 */
	protected static ResourceBundle rc = null;
	
	public static String ToDateTimeString(long t) {
		if(rc == null)
			rc = ResourceBundle.getBundle("kgs.textpage.Resources");

		Calendar now = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(t);


		// Same calendar day as now compares only year, month and day, so 00:01 and 23:59 today
		// both match.
		if(c.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
				 c.get(Calendar.MONTH) == now.get(Calendar.MONTH) &&
				 c.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH)) {
			return String.format(
					rc.getString("dateFormat_today_hm"),
					c.get(Calendar.HOUR_OF_DAY),
					c.get(Calendar.MINUTE)
					);
		}
		
		Calendar yesterday = Calendar.getInstance();
		// Subtracting one day with add rolls month and year over. On January 1 this gives December
		// 31 of the previous year, so such a timestamp takes the yesterday branch before the year
		// check below.
		yesterday.add(Calendar.DATE, -1);
		if(c.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR) &&
				c.get(Calendar.MONTH) == yesterday.get(Calendar.MONTH) &&
				c.get(Calendar.DAY_OF_MONTH) == yesterday.get(Calendar.DAY_OF_MONTH)) {
			return String.format(
					rc.getString("dateFormat_yesterday_hm"),
					c.get(Calendar.HOUR_OF_DAY),
					c.get(Calendar.MINUTE)
					);
		}
		
		// Any other day lands here; the year is printed only when it differs from the current
		// year.
		if(c.get(Calendar.YEAR) != now.get(Calendar.YEAR))
			return String.format(
					rc.getString("dateFormat_ymd_hm"),
					c.get(Calendar.YEAR),
					1 + c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH),
					c.get(Calendar.HOUR_OF_DAY),
					c.get(Calendar.MINUTE)
					);
		// Calendar months run 0 to 11, so a same-year date in March at 14:07 on the 5th passes 3,
		// 5, 14, 7.
		return String.format(
				rc.getString("dateFormat_md_hm"),
				1 + c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY),
				c.get(Calendar.MINUTE)
				);
	}
	/**
	 * Follows the same four cases as ToDateTimeString. Only the today case differs, using the
	 * dateFormat_hm pattern instead.
	 */
	public static String ToTimeString(long t) {
		if(rc == null)
			rc = ResourceBundle.getBundle("kgs.textpage.Resources");

		Calendar now = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(t);


		if(c.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
				 c.get(Calendar.MONTH) == now.get(Calendar.MONTH) &&
				 c.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH)) {
			return String.format(
					rc.getString("dateFormat_hm"),
					c.get(Calendar.HOUR_OF_DAY),
					c.get(Calendar.MINUTE)
					);
		}
		
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		if(c.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR) &&
				c.get(Calendar.MONTH) == yesterday.get(Calendar.MONTH) &&
				c.get(Calendar.DAY_OF_MONTH) == yesterday.get(Calendar.DAY_OF_MONTH)) {
			return String.format(
					rc.getString("dateFormat_yesterday_hm"),
					c.get(Calendar.HOUR_OF_DAY),
					c.get(Calendar.MINUTE)
					);
		}
		
		if(c.get(Calendar.YEAR) != now.get(Calendar.YEAR))
			return String.format(
					rc.getString("dateFormat_ymd_hm"),
					c.get(Calendar.YEAR),
					1 + c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH),
					c.get(Calendar.HOUR_OF_DAY),
					c.get(Calendar.MINUTE)
					);
		return String.format(
				rc.getString("dateFormat_md_hm"),
				1 + c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY),
				c.get(Calendar.MINUTE)
				);
	}
	/**
	 * Fixed zero-padded widths of 4, 2, 2, then a space and 2, 2, 2, so equal-length results
	 * compare in time order.
	 */
	public static String ToString(long t) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(t);
		return String.format(
				"%04d%02d%02d %02d%02d%02d",
				c.get(Calendar.YEAR),
				1 + c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY),
				c.get(Calendar.MINUTE),
				c.get(Calendar.SECOND)
				);
	}
};
