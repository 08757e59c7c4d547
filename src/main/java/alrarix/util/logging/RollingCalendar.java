/*
 * Works out when a DailyFileAppender must roll over. From a given time it truncates to the start
 * of the current period for the type set by setType, then steps one period forward. The calendar's
 * own fields hold the working values, so calls on one instance from several threads would
 * overwrite each other.
 */
package alrarix.util.logging;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Computes the start of the next rollover period of a DailyFileAppender,
 * for the period types DailyFileAppender.TOP_OF_*.
 */
class RollingCalendar extends GregorianCalendar
{
    int type = DailyFileAppender.TOP_OF_TROUBLE;

    RollingCalendar()
    {
        super();
    }

    RollingCalendar(TimeZone tz, Locale locale)
    {
        super(tz, locale);
    }

    void setType(int type)
    {
        this.type = type;
    }

    /**
     * The first millisecond of the period after the one that holds now.
     */
    long getNextCheckMillis(Date now)
    {
        // Seconds and milliseconds are zeroed for every type, so even TOP_OF_MINUTE lands on a
        // whole minute.
        setTime(now);
        set(Calendar.MILLISECOND, 0);
        set(Calendar.SECOND, 0);
        switch (type)
        {
            case DailyFileAppender.TOP_OF_MINUTE:
                add(Calendar.MINUTE, 1);
                break;
            case DailyFileAppender.TOP_OF_HOUR:
                set(Calendar.MINUTE, 0);
                add(Calendar.HOUR_OF_DAY, 1);
                break;
            case DailyFileAppender.HALF_DAY:
                set(Calendar.MINUTE, 0);
                // For example, 09:40 gives 12:00 the same day, and 15:40 gives 00:00 the next day.
                int hour = get(Calendar.HOUR_OF_DAY);
                set(Calendar.HOUR_OF_DAY, hour < 12 ? 12 : 0);
                if (hour >= 12)
                    add(Calendar.DAY_OF_MONTH, 1);
                break;
            case DailyFileAppender.TOP_OF_DAY:
                set(Calendar.MINUTE, 0);
                set(Calendar.HOUR_OF_DAY, 0);
                add(Calendar.DATE, 1);
                break;
            case DailyFileAppender.TOP_OF_WEEK:
                set(Calendar.MINUTE, 0);
                set(Calendar.HOUR_OF_DAY, 0);
                set(Calendar.DAY_OF_WEEK, getFirstDayOfWeek());
                // The day is first set back to the locale's first day of the current week; with
                // Sunday first, Wednesday 10:00 gives the following Sunday at 00:00.
                add(Calendar.WEEK_OF_YEAR, 1);
                break;
            case DailyFileAppender.TOP_OF_MONTH:
                set(Calendar.MINUTE, 0);
                set(Calendar.HOUR_OF_DAY, 0);
                set(Calendar.DATE, 1);
                add(Calendar.MONTH, 1);
                break;
            default:
                // Any type not handled above, including the starting value when setType was never
                // called with a listed one, ends here.
                throw new IllegalStateException("Unknown periodicity type " + type);
        }
        return getTime().getTime();
    }
}
