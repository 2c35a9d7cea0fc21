package Other;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JDateTest {

    static String iranian(int year, int month, int day) {
        return new JDate(year, month, day).getIranianDate();
    }

    @Test
    public void givesTheSameDayInTheIranianCalendar() {
        assertEquals("1405/9/25", iranian(2026, 12, 16));
        assertEquals("1404/1/1", iranian(2025, 3, 21));
        assertEquals("1403/1/1", iranian(2024, 3, 20));
        assertEquals("1403/6/31", iranian(2024, 9, 21));
        assertEquals("1403/7/1", iranian(2024, 9, 22));
    }

    @Test
    public void endsLeapAndCommonYearsOnTheirLastDay() {
        // 1403 is a leap year: Esfand has 30 days, the last of them the day before 1404/1/1.
        assertEquals("1403/12/30", iranian(2025, 3, 20));
        // 1402 is not: its last day is 29 Esfand.
        assertEquals("1402/12/29", iranian(2024, 3, 19));
        assertEquals("1398/12/29", iranian(2020, 3, 19));
        assertEquals("1399/1/1", iranian(2020, 3, 20));
    }
}
