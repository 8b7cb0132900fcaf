/*
 * Stand-in for com.haibin.calendarview.Calendar (CalendarView library), written for this project
 * from the app's calls (controller/activity/RecordActivity.kt). Not the library's code.
 *
 * One day of the calendar: year, month (1-12) and day, plus an optional scheme (a mark text and
 * its colour). toString() is the key the app uses in the scheme map, so equal dates give equal keys.
 */
package com.haibin.calendarview;

/**
 * Unlike the library's Calendar, whose equals matches two instances of the same day, equals is not
 * overridden here, so two instances of one day match only by toString().
 */
public class Calendar {

    private int year;
    private int month;
    private int day;
    private int schemeColor;
    private String scheme;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getSchemeColor() {
        return schemeColor;
    }

    public void setSchemeColor(int schemeColor) {
        this.schemeColor = schemeColor;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    /** The date as yyyyMMdd, e.g. 20240305: the same for every Calendar of the same day. */
    @Override
    public String toString() {
        return year + "" + (month < 10 ? "0" + month : String.valueOf(month)) + (day < 10 ? "0" + day : String.valueOf(day));
    }
}
