/* Stand-in for the maker's common core plug-in (com.bralatro.jump.common.core.utils): date helpers. */
package com.bralatro.jump.common.core.utils;

import java.util.Calendar;
import java.util.Date;

public class JumpCommonCoreDateUtils {
	/** Returns null for a null date. */
	public static Calendar dateToCalendar(Date date) {
		if (date == null) {
			return null;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}
}
