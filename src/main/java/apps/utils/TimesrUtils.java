package apps.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;

/**
 * Time helpers. Stamps are in seconds; a "unix date" is whole days since 1970-01-01 UTC.
 */
public class TimesrUtils {

	public static long getUnixDate(long seconds) {
		return seconds / (24 * 3600);
	}

	/**
	 * Hour of the day (0-23) of a UTC stamp in seconds.
	 */
	public static int getUnixHours(long seconds) {
		return (int) ((seconds % (24 * 3600)) / 3600);
	}

	/**
	 * Seconds of local midnight at the start of the calendar's day. The calendar is not changed.
	 */
	public static long getTimesMorning(Calendar calendar) {
		Calendar cal = (Calendar) calendar.clone();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis() / 1000;
	}

	/**
	 * Seconds of local midnight at the end of the calendar's day.
	 */
	public static long getTimesNight(Calendar calendar) {
		Calendar cal = (Calendar) calendar.clone();
		cal.setTimeInMillis(getTimesMorning(calendar) * 1000);
		cal.add(Calendar.DAY_OF_MONTH, 1);
		return cal.getTimeInMillis() / 1000;
	}

	/**
	 * A number as text rounded to two decimals, with '.' and no grouping: "3.14159" gives "3.14".
	 */
	public static String getFormatData(String number) {
		return new BigDecimal(number).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}
}
