package security.service.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The date and the time of day of a Calendar, as the services stamp their records.
 */
public class FechaHoraUtil {

	/**
	 * The calendar's day, at midnight.
	 */
	public static Date getDate(Calendar calendar) {
		Calendar day = (Calendar) calendar.clone();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day.getTime();
	}

	/**
	 * The calendar's time of day as HH:mm:ss.
	 */
	public static String getTime(Calendar calendar) {
		return new SimpleDateFormat("HH:mm:ss").format(calendar.getTime());
	}
}
