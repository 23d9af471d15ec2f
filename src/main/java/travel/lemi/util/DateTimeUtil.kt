/*
 * Converts the backend's UTC ISO-8601 timestamps into display strings, day differences, relative
 * times and month or day names. The functions that parse with the shared UTC formatter iso return
 * 0, "" or null on failure instead of throwing.
 */
package travel.lemi.util

import android.text.format.DateFormat
import android.text.format.DateUtils
import travel.lemi.App
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

private const val DTF_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
private val iso = SimpleDateFormat(DTF_PATTERN, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

fun getUtcOffsetInMinutes(): Int {
    val cal: Calendar = GregorianCalendar.getInstance()
    val offsetInMillis: Int = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)
    // For example, UTC+5:30 gives 19,800,000 ms, which is 330 minutes; zones west of UTC give
    // negative values.
    return offsetInMillis / 60000
}

@JvmName("relativeTimeOf") fun Date.getRelativeTime(): CharSequence = getRelativeTime(this)

fun getRelativeTime(date: Date): CharSequence {
    val now = System.currentTimeMillis()
    // The check is true when the whole-minute gap is a multiple of 60, which includes any gap
    // under a minute: 30 s ago uses second resolution, while 5 min ago uses the default.
    var relativeTime = if ((date.time - now) / 1000 / 60 % 60 == 0L)
        DateUtils.getRelativeTimeSpanString(date.time, now, DateUtils.SECOND_IN_MILLIS)
    else
        DateUtils.getRelativeTimeSpanString(date.time)
    return relativeTime
}

fun getDateDifference(strDateToCompare: String): Long {
    try {
        val todayDate = Calendar.getInstance().time
        val format = SimpleDateFormat("MM/dd/yyyy")
        val todayDateStr = format.format(todayDate)
        // Both dates go through MM/dd/yyyy in the default zone and back, which drops the time of
        // day; rounding absorbs 23- or 25-hour days, and the result is never negative.
        val date2 = format.format(iso.parse(strDateToCompare))
        val todayDate2 = format.parse(todayDateStr)
        val date2DateK = format.parse(date2)
        val daysDifference = Math.round(Math.abs(todayDate2.time - date2DateK.time) / (24.0 * 60 * 60 * 1000))
        return daysDifference
    } catch (e: Exception) {
        return 0L
    }
}

fun getMMMMDDYYYY(strDate: String): String {
    try {
        return DateFormat.getMediumDateFormat(App.context).format(iso.parse(strDate))
    } catch (e: Exception) {
        return ""
    }
}

fun getFormattedDateFromTimestamp(timestamp: Long): String {
    val chatDate: Calendar = GregorianCalendar.getInstance()
    chatDate.timeInMillis = timestamp
    val now = Date()
    // This is integer division: 150 minutes gives 2 hours, which still shows the clock time, and
    // relative text starts at 3 full hours.
    val differenceInHours = Math.abs(chatDate.time.time - now.time) / (60 * 60 * 1000)
    val date: String
    date = if (differenceInHours > 2) getRelativeTime(chatDate.time).toString()
    else DateFormat.getTimeFormat(App.context).format(chatDate.time).toString()

    return date
}

fun stringToDate(strDate: String): Date? {
    try {
        return iso.parse(strDate)
    } catch (e: ParseException) {
        return null
    }
}

fun getMonth(year: Int?, month: Int?, day: Int?): String {
    try {
        val cal = Calendar.getInstance()
        if (year != null) cal.set(Calendar.YEAR, year)
        // month is 1-based; a null year or month keeps today's value. Out-of-range days roll
        // over, so April 31 reads "May".
        cal.set(Calendar.DAY_OF_MONTH, 1)
        // Setting the day to 1 beforehand keeps today's day number from pushing a month with a
        // null day into the next month.
        if (month != null) cal.set(Calendar.MONTH, month - 1)
        if (day != null) cal.set(Calendar.DAY_OF_MONTH, day)
        return SimpleDateFormat("MMMM", Locale.US).format(cal.time)
    } catch (e: Exception) {
        return ""
    }
}

fun getDay(year: Int?, month: Int?, day: Int?): String {
    try {
        val cal = Calendar.getInstance()
        if (year != null) cal.set(Calendar.YEAR, year)
        if (month != null) cal.set(Calendar.MONTH, month - 1)
        if (day != null) cal.set(Calendar.DAY_OF_MONTH, day)
        // The day also rolls over: month 4 with day 31 gives "01", and single-digit days are
        // zero-padded.
        return SimpleDateFormat("dd", Locale.US).format(cal.time)
    } catch (e: Exception) {
        return ""
    }
}
