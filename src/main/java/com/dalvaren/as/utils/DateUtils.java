/*
 * Formats the current local time with SimpleDateFormat patterns, and builds a short date string
 * for today shifted by a number of days.
 */
package com.dalvaren.as.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    public static String getCurrentTimestamp(){
        SimpleDateFormat format =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date());
    }

    public static String getCurrentDateString(String fromat){
        SimpleDateFormat format =new SimpleDateFormat(fromat);
        return format.format(new Date());
    }

    public static String addDate(int day){
        int year1,month1,day1;
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, day);
        year1 = c.get(Calendar.YEAR);
        month1 = c.get(Calendar.MONTH);
        day1 = c.get(Calendar.DAY_OF_MONTH);

        // Takes characters 2 and 3 of the four-digit year and adds 1 to the zero-based month, so
        // year 2031 with month index 0 yields 31-01-dd.
        return String.format("%s-%02d-%02d",String.format("%d",year1).substring(2,4), month1 + 1, day1);
    }
}
