/*
 * Date helpers built on Calendar and SimpleDateFormat in the device's default zone. Most of them
 * build or compare yyyyMMdd values, padding single-digit months and days to two characters by
 * hand. The relative-day labels all go through daysBeforeToday, which counts calendar days between
 * such an integer and today. Each call reads a fresh Calendar, so no state is kept between calls.
 */
package cn.nornevo.target.utils

import com.avos.avoscloud.AVUser

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

object DateUtils {
    /**
     * Because this getter makes a new Calendar on every read, the year, month and day properties
     * each take their own snapshot of the clock.
     */
    private val calendar: Calendar
        get() = Calendar.getInstance()

    val curYear: String
        get() = calendar.get(Calendar.YEAR).toString()

    val curMonth: String
        get() = (calendar.get(Calendar.MONTH) + 1).toString()

    val curDay: String
        get() = calendar.get(Calendar.DAY_OF_MONTH).toString()

    val curTime: String
        get() {
            var h = "" + calendar.get(Calendar.HOUR_OF_DAY).toString()
            var m = "" + calendar.get(Calendar.MINUTE).toString()
            // The loop starts at 0 because an hour or minute can be 0, so a value of 7 becomes
            // "07" and 0 becomes "00".
            var i = 0
            while (i < 10) {
                if (h == "" + i) {
                    h = "0$i"
                }
                if (m == "" + i) {
                    m = "0$i"
                }
                ++i
            }
            return "$h:$m"
        }

    val curDateInt: Int
        get() {
            val calendar = Calendar.getInstance()
            var y = "" + calendar.get(Calendar.YEAR).toString()
            var m = "" + (calendar.get(Calendar.MONTH) + 1).toString()
            var d = "" + calendar.get(Calendar.DAY_OF_MONTH).toString()
            // Month and day are never 0, so padding starts at 1. For example, year 2000 with month
            // 3 and day 9 concatenates to 20000309.
            var i = 1
            while (i < 10) {
                if (m == "" + i) {
                    m = "0$i"
                }
                if (d == "" + i) {
                    d = "0$i"
                }
                i++
            }
            return (y + m + d).toInt()
        }

    fun getTimeStamp(time: String): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // Input must match yyyy-MM-dd HH:mm:ss, or parse throws ParseException. The result is
        // epoch milliseconds as text.
        val date = sdf.parse(time)
        return date.time.toString()
    }

    fun getDistanceTimes(timeMillis: Long): Long {
        val now = System.currentTimeMillis()
        // The absolute difference is truncated to whole 24-hour days, so past and future times
        // both give a non-negative count.
        return Math.abs(timeMillis - now) / (1000 * 60 * 60 * 24)
    }

    fun checkDate(year: String, month: String, day: String): Boolean {
        val calendar = Calendar.getInstance()
        var y_now = "" + calendar.get(Calendar.YEAR).toString()
        var m_now = "" + (calendar.get(Calendar.MONTH) + 1).toString()
        var d_now = "" + calendar.get(Calendar.DAY_OF_MONTH).toString()
        var i = 1
        while (i < 10) {
            if (m_now == "" + i) {
                m_now = "0$i"
            }
            if (d_now == "" + i) {
                d_now = "0$i"
            }
            i++
        }
        when {
            // The year is compared first, then the month, then the day. Month and day arguments
            // must be two-digit, zero-padded strings, because the comparison is on strings. The
            // method returns false only when the given date is before today.
            y_now == year && m_now == month && d_now.compareTo(day) > 0 -> return false
            y_now.compareTo(year) > 0 -> return false
            y_now == year && m_now.compareTo(month) > 0 -> return false
            else -> return true
        }
    }

    fun retDateToString(date: Date): String {
        val f = SimpleDateFormat("yyyy.MM.dd HH:mm")
        return f.format(date)
    }

    fun retDateToE(date: Date): String {
        val f = SimpleDateFormat("EEEE")
        return f.format(date)
    }

    /**
     * The parameters are shadowed by vars so that single-digit months and days can be padded
     * before the year, month and day are joined into one yyyyMMdd integer.
     */
    fun retDateToInt(year: String, month: String, day: String): Int {
        var month = month
        var day = day
        var i = 1
        while (i < 10) {
            if (month == "" + i) {
                month = "0$i"
            }
            if (day == "" + i) {
                day = "0$i"
            }
            i++
        }
        return (year + month + day).toInt()
    }

    fun getTodayDateCompareCardDate(card_date: String): String {
        val calendar = Calendar.getInstance()
        var y_now = "" + calendar.get(Calendar.YEAR).toString()
        var m_now = "" + (calendar.get(Calendar.MONTH) + 1).toString()
        var d_now = "" + calendar.get(Calendar.DAY_OF_MONTH).toString()
        for (i in 1..9) {
            if (m_now == "" + i) {
                m_now = "0$i"
            }
            if (d_now == "" + i) {
                d_now = "0$i"
            }
        }
        // card_date is read by fixed positions as yyyy-MM-dd HH:mm, so shorter input throws
        // StringIndexOutOfBoundsException.
        val y_card = card_date.substring(0, 4).toInt()
        val m_card = card_date.substring(5, 7).toInt()
        val d_card = card_date.substring(8, 10).toInt()
        val t_card = card_date.substring(11, 16)
        val res_day = daysBeforeToday(y_card * 10000 + m_card * 100 + d_card)
        var result = InputUtils.insertSpace() + t_card
        // The same day as today gives "今天" plus the time. Any other day first falls back to
        // "很久没打卡啦".
        if (y_now.toInt() == y_card && m_now.toInt() == m_card && d_now.toInt() == d_card) {
            result = "今天" + result
        } else {
            result = "很久没打卡啦"
        }
        // This branch overrides the fallback for 1 or 2 days back, and for any other day in the
        // current month. For example, a card from ten days earlier in the same month gives "10", a
        // space and "天前".
        if ((y_now.toInt() == y_card && m_now.toInt() == m_card && d_now.toInt() != d_card) || res_day in 1..2) {
            result = when (res_day) {
                1 -> "昨天" + InputUtils.insertSpace() + t_card
                2 -> "前天" + InputUtils.insertSpace() + t_card
                else -> res_day.toString() + InputUtils.insertSpace() + "天前"
            }
        }
        return result
    }

    fun checkToDayCompareCardListDay(card_date: Int, createAt: Date): String {
        // card_date is a yyyyMMdd integer. Only 0 to 3 days back get a word label; anything else,
        // including future dates, falls back to createAt as yyyy.MM.dd HH:mm.
        val timeDifference = daysBeforeToday(card_date)
        return when (timeDifference) {
            0 -> "今天"
            1 -> "昨天"
            2 -> "前天"
            3 -> "大前天"
            else -> retDateToString(createAt)
        }
    }

    fun checkToDayCompareStrDate(str_date: String): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val cardSpecificDate = sdf.parse(str_date)
        val sdfDate = SimpleDateFormat("yyyyMMdd").format(cardSpecificDate)
        val cardDate = sdfDate.toInt()
        val d = daysBeforeToday(cardDate)
        // Beyond three days, or for future dates, the input string is returned unchanged.
        var res = str_date
        when (d) {
            0 -> res = "今天 " + SimpleDateFormat("HH:mm:ss").format(cardSpecificDate)
            1 -> res = "昨天 " + SimpleDateFormat("HH:mm:ss").format(cardSpecificDate)
            2 -> res = "前天 " + SimpleDateFormat("HH:mm:ss").format(cardSpecificDate)
            3 -> res = "大前天 " + SimpleDateFormat("HH:mm:ss").format(cardSpecificDate)
        }
        return res
    }

    fun getAVUserCreateTimeToTodayTime(user: AVUser): Int {
        val createTime = user.createdAt
        // This counts whole 24-hour periods since the account's createdAt time, truncated toward
        // zero.
        val days = (System.currentTimeMillis() - createTime.time) / 1000 / 60 / 60 / 24
        return days.toInt()
    }

    fun getSysTodayDateInt(): Int {
        val df = SimpleDateFormat("yyyyMMdd")
        return df.format(System.currentTimeMillis()).toInt()
    }

    /** Whole days from the yyyyMMdd date [dateNum] to today, also across months and years. */
    private fun daysBeforeToday(dateNum: Int): Int {
        val df = SimpleDateFormat("yyyyMMdd")
        // Dividing by a day in milliseconds and rounding absorbs 23- or 25-hour days around clock
        // changes. A future date gives a negative count.
        return Math.round((df.parse(getSysTodayDateInt().toString()).time - df.parse(dateNum.toString()).time) / 86400000.0).toInt()
    }

    fun getSysTodayDateString(): String {
        val df = SimpleDateFormat("yyyy-MM-dd HH:mm")
        return df.format(System.currentTimeMillis())
    }

    fun secondsToMinute(seconds: Long): String {
        val df = SimpleDateFormat("mm:ss")
        // GMT keeps the zone offset out of the elapsed-time formatting. Hours are dropped, so 125
        // gives "02:05" and 3725 also gives "02:05".
        df.timeZone = TimeZone.getTimeZone("GMT+00:00")
        return df.format(seconds * 1000)
    }

    fun plusDateForDay(day: Int): Int {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DAY_OF_MONTH, day)
        val dft = SimpleDateFormat("yyyyMMdd")
        val futureDate = dft.format(calendar.time)
        return futureDate.toInt()
    }

    fun plusDateForDayTodoStopDay(target: Int, already: Int): String {
        val calendar = Calendar.getInstance()
        val day = target - already
        // When already is 0, the end is today plus target minus 1 days, so target 7 gives six days
        // ahead. Otherwise the end is today plus target minus already days, so 7 and 2 give five
        // days ahead.
        if (day == target) {
            calendar.add(Calendar.DAY_OF_MONTH, target - 1)
            val dft = SimpleDateFormat("yyyy.MM.dd")
            return dft.format(calendar.time) + " 23:59"
        }
        calendar.add(Calendar.DAY_OF_MONTH, day)
        val dft = SimpleDateFormat("yyyy.MM.dd")
        return dft.format(calendar.time) + " 23:59"
    }
}
