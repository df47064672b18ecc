/*
 * Captures the local date and time in public fields and turns "now" into epoch milliseconds,
 * optionally shifted by whole days. Both millisecond methods build a fresh instance, so the values
 * they return reflect the moment of the call, not this object's construction. Seconds become 1 and
 * milliseconds 0 in the result.
 */
package com.dalvavan.mobile.utility;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TimeUtility {

    public int currentYear;
    public int currentMonth;
    public int currentDay;
    public int currentHour;
    public int currentMinute;

    public TimeUtility() {

        setCurrentDateAndTime();
    }

    private void setCurrentDateAndTime() {

        Calendar cal = new GregorianCalendar();

        currentYear = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January is 0.
        currentMonth = cal.get(Calendar.MONTH);
        currentDay = cal.get(Calendar.DAY_OF_MONTH);
        currentHour = cal.get(Calendar.HOUR_OF_DAY);
        currentMinute = cal.get(Calendar.MINUTE);
    }

    public long getCurrentMilliSeconds() {

        int second = 0;

        // The new instance's fields are used instead of this object's, so the current minute is
        // read again at this point.
        TimeUtility timeUtility = new TimeUtility();
        // Seconds are fixed at 1 within the current minute
        GregorianCalendar cal = new GregorianCalendar(timeUtility.currentYear, timeUtility.currentMonth,
                timeUtility.currentDay, timeUtility.currentHour, timeUtility.currentMinute,
                second + 1);

        // The field-based constructor zeroes milliseconds, so 10:42:37.500 becomes 10:42:01.000 in
        // the default time zone.
        return cal.getTimeInMillis();
    }

    public long getCurrentMilliSecondsAfter(int noOfDay) {

        int second = 0;

        TimeUtility timeUtility = new TimeUtility();

        GregorianCalendar cal = new GregorianCalendar(timeUtility.currentYear, timeUtility.currentMonth,
                timeUtility.currentDay, timeUtility.currentHour, timeUtility.currentMinute,
                second + 1);
        // Adding days rolls over month boundaries, and a negative count moves back in time. For
        // example, 30 January plus 3 gives 2 February.
        cal.add(Calendar.DATE, noOfDay);

        return cal.getTimeInMillis();
    }
}
