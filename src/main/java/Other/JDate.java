package Other;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * A Gregorian date (month 1 to 12) told in the Iranian (Solar Hijri) calendar. Leap years follow
 * the 33-year cycle, which matches the astronomical calendar for this era.
 */
public class JDate {
    int _year;
    int _month;
    int _day;

    public JDate(int year, int month, int day) {
        // Days counted from 1 Farvardin 1404, which fell on 21 March 2025.
        long days = DayNumber(year, month, day) - DayNumber(2025, 3, 21);
        int jYear = 1404;
        while (days < 0)
            days += YearLength(--jYear);
        while (days >= YearLength(jYear))
            days -= YearLength(jYear++);
        _year = jYear;
        // The first six months have 31 days, the next five 30, and Esfand 29 or 30.
        if (days < 186) {
            _month = (int) (days / 31) + 1;
            _day = (int) (days % 31) + 1;
        } else {
            _month = (int) ((days - 186) / 30) + 7;
            _day = (int) ((days - 186) % 30) + 1;
        }
    }

    static long DayNumber(int year, int month, int day) {
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(year, month - 1, day);
        return c.getTimeInMillis() / 86400000L;
    }

    static int YearLength(int jYear) {
        int r = ((jYear % 33) + 33) % 33;
        boolean leap = r == 1 || r == 5 || r == 9 || r == 13 || r == 17 || r == 22 || r == 26 || r == 30;
        return leap ? 366 : 365;
    }

    /**
     * "year/month/day", unpadded.
     */
    public String getIranianDate() {
        return _year + "/" + _month + "/" + _day;
    }
}
