/*
 * Produces date text and numbers from the device clock, converts between Date and yyyy-MM-dd text,
 * turns a stored card_date timestamp into a relative label, makes an activity full screen and
 * computes rounded percentages. Each clock helper reads a fresh Calendar in the default time zone
 * and zero-pads its own fields. getTodayDateCompareCardDate reads the yyyy-MM-dd HH:mm layout that
 * todayDateString builds. No state is shared between calls.
 */
package cn.nornevo.target.util

import android.app.Activity
import android.view.Window
import android.view.WindowManager

import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object Utils {


    //年月日，格式为yyyyMMdd
    val todayDateInt: Int
        get() {
            val calendar = Calendar.getInstance()
            var year = "" + calendar.get(Calendar.YEAR).toString()
            var month = "" + (calendar.get(Calendar.MONTH) + 1).toString()
            var day = "" + calendar.get(Calendar.DAY_OF_MONTH).toString()
            // Pads a single-digit month or day with a leading zero, so 7 becomes "07" and the
            // joined text is always eight digits; values of 10 and above match no case and stay as
            // they are.
            for (i in 1..9) {
                if (month == "" + i) {
                    month = "0$i"
                }
                if (day == "" + i) {
                    day = "0$i"
                }
            }
            // Eight digits stay below Int.MAX_VALUE, so toInt cannot overflow here.
            return "$year$month$day".toInt()
        }

    //年月日 小时 分钟
    val todayDateString: String
        get() {
            val calendar = Calendar.getInstance()
            var year = "" + calendar.get(Calendar.YEAR).toString()
            var month = "" + (calendar.get(Calendar.MONTH) + 1).toString()
            var day = "" + calendar.get(Calendar.DAY_OF_MONTH).toString()
            var hour = "" + calendar.get(Calendar.HOUR_OF_DAY).toString()
            var minute = "" + calendar.get(Calendar.MINUTE).toString()
            // The loop starts at 0 because hour and minute can be 0, which becomes "00"; month and
            // day never reach the 0 case.
            for (i in 0..9) {
                if (month == "" + i) {
                    month = "0$i"
                }
                if (day == "" + i) {
                    day = "0$i"
                }
                if (hour == "" + i) {
                    hour = "0$i"
                }
                if (minute == "" + i) {
                    minute = "0$i"
                }
            }
            return "$year-$month-$day $hour:$minute"
        }

    fun requestWindow(activity: Activity) {
        // requestWindowFeature must run before the activity sets its content view, or Android
        // throws, so this belongs early in onCreate.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE)
        activity.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    fun ConverToString(date: Date): String {
        // A new formatter per call, since SimpleDateFormat is not thread-safe and so is not kept
        // in a shared field.
        val df = SimpleDateFormat("yyyy-MM-dd")
        return df.format(date)
    }

    @Throws(Exception::class)
    fun ConverToDate(strDate: String): Date {
        val df = SimpleDateFormat("yyyy-MM-dd")
        // parse throws ParseException when the text does not begin with a date in this pattern;
        // @Throws exposes that to Java callers.
        return df.parse(strDate)
    }

    fun getTodayDateCompareCardDate(card_date: String): String {
        val calendar = Calendar.getInstance()
        var today_year = "" + calendar.get(Calendar.YEAR).toString()
        var today_month = "" + (calendar.get(Calendar.MONTH) + 1).toString()
        var today_day = "" + calendar.get(Calendar.DAY_OF_MONTH).toString()
        for (i in 1..9) {
            if (today_month == "" + i) {
                today_month = "0$i"
            }
            if (today_day == "" + i) {
                today_day = "0$i"
            }
        }

        var returnCompareDate = "很久没打卡啦"

        // Fixed offsets read the yyyy-MM-dd HH:mm layout; a string shorter than 16 characters
        // throws StringIndexOutOfBoundsException, and non-digit fields throw
        // NumberFormatException.
        val card_year = card_date.substring(0, 4).toInt()
        val card_month = card_date.substring(5, 7).toInt()
        val card_day = card_date.substring(8, 10).toInt()
        val card_time = card_date.substring(11, 16)

        if (today_year.toInt() == card_year && today_month.toInt() == card_month && today_day.toInt() == card_day) {//今天
            returnCompareDate = "今天" + insertASpace() + card_time
        }
        // Only dates in the same year and month are compared, so a card date from an earlier month
        // keeps the default label; for example, today's day 10 and a card day of 7 give daysAgo 3
        // and the days-ago form.
        if (today_year.toInt() == card_year && today_month.toInt() == card_month && today_day.toInt() != card_day) {//昨天前天
            val daysAgo = today_day.toInt() - card_day
            if (daysAgo == 1) {
                returnCompareDate = "昨天" + insertASpace() + card_time
            } else if (daysAgo == 2) {
                returnCompareDate = "前天" + insertASpace() + card_time
            } else {
                returnCompareDate = daysAgo.toString() + insertASpace() + "天前"
            }

        }
        return returnCompareDate
    }


    //计算百分比
    fun getTwoNumberPercentage(a: Int, b: Int): Int {//计算百分比 a除以b
        val numberFormat = NumberFormat.getInstance()
        // 设置精确到小数点后0位
        numberFormat.maximumFractionDigits = 0
        // Rounds to a whole percent: 1 of 3 gives 33.333 and then "33". A b of zero gives 0.
        // Results of 1000 or more get a grouping separator in many locales, which toInt rejects.
        if (b == 0) return 0
        val result = numberFormat.format(a.toFloat() / b.toFloat() * 100.toFloat())
        return result.toInt()
    }

}
