/*
 * Builds a date picker dialog preset to a 1-based month and a day, with the platform's year
 * spinner hidden so that only month and day can be chosen; the Context extension forwards to it.
 */
package travel.lemi.util

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.view.View
import java.util.Calendar

fun showMonthDayPicker(
    context: Context,
    month: Int?,
    day: Int?,
    datePickerListener: DatePickerDialog.OnDateSetListener
): DatePickerDialog {
    val calendar = Calendar.getInstance()
    // A null or 0 value leaves today's month or day; the month is shifted to Calendar's 0-based
    // range.
    if (month != null && month != 0) {
        calendar.set(Calendar.MONTH, month - 1)
    }
    if (day != null && day != 0) {
        calendar.set(Calendar.DAY_OF_MONTH, day)
    }
    val y = calendar.get(Calendar.YEAR)
    val m = calendar.get(Calendar.MONTH)
    val d = calendar.get(Calendar.DAY_OF_MONTH)


    return object : DatePickerDialog(context, AlertDialog.THEME_HOLO_LIGHT, datePickerListener, y, m, d) {

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)

            // The year view id is looked up by name at runtime, after super.onCreate has built the
            // dialog's views.
            findViewById<View>(context.resources.getIdentifier("year", "id", "android")).visibility =
                View.GONE
        }
    }
}

@JvmName("showMonthDayPickerFrom")
fun Context.showMonthDayPicker(month: Int?, day: Int?, datePickerListener: DatePickerDialog.OnDateSetListener): DatePickerDialog =
    showMonthDayPicker(this, month, day, datePickerListener)
