package com.welvivik.administrator.therapeuticapparatus.util;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class TimeUtil {

    private static TimeUtil ourInstance = null;

    public static TimeUtil getInstance() {
        if(ourInstance == null){
            ourInstance = new TimeUtil();
        }
        return ourInstance;
    }

    private TimeUtil() {
    }

    /**
     * Formats only the minute and second fields of a duration, in UTC so no zone offset shifts
     * them. 125000 ms gives "02:05", and hours are dropped: 3725000 also gives "02:05".
     */
    public String getFormatTime(long time){
        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        String format = formatter.format(time);
        return format;
    }

    public String getStandardTime(long time){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String format = formatter.format(time);
        return format;
    }

    /**
     * Compares calendar dates in the default time zone, not 24-hour spans. 23:59 and 00:01 on the
     * next day are different days.
     */
    public boolean  isTheSameDay(long Date1,long Date2){
        if(getDayTime(Date1).equals(getDayTime(Date2))){
            return true;
        }else{
            return false;
        }

    }

    public String getDayTime(long time){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String format = formatter.format(time);
        return format;
    }

}
