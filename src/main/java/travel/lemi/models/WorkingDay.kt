/*
 * Holds one day's opening hours as a raw string plus a closed flag and turns them into display
 * text. toFormattedString returns "Closed" for closed days; otherwise the companion formatter
 * reads comma-separated "HHmm-HHmm" ranges and renders each one in the device's time format.
 * Parcel support writes the hours and then the flag as 0 or 1, and Creator reads them back in that
 * same order.
 */
package travel.lemi.models

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.format.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

data class WorkingDay(val hours: String?, val closed: Boolean) : Parcelable {

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<WorkingDay> = Creator()

        private fun localDateFormat(hours: String?, context: Context): String {
            if (hours == null) {
                return ""
            }

            // For example, "0900-1200,1400-1800" becomes two ranges; with a 12-hour US setting the
            // result is "9:00 AM-12:00 PM, 2:00 PM-6:00 PM".
            val segments = hours.split(",")
            val formatted = ArrayList<String>(segments.size)
            segments.forEach {
                val hours = it.split("-")
                // A segment with no "-" uses the same text for both open and close.
                val open = hours.first()
                val close = hours.last()

                val inputFormat = SimpleDateFormat("HHmm", Locale.US)
                formatted.add(
                    try {
                        // A segment that fails to parse adds an empty string, so the joined result
                        // can hold blank entries between the ", " separators.
                        val openInOutFormat = inputFormat.parse(open)
                        val closeInOutFormat = inputFormat.parse(close)
                        val outputFormat = DateFormat.getTimeFormat(context)
                        outputFormat.format(openInOutFormat) + "-" + outputFormat.format(closeInOutFormat)
                    } catch (ignored: ParseException) {
                        ""
                    }
                )
            }
            return formatted.joinToString(", ")
        }

    }

    class Creator : Parcelable.Creator<WorkingDay> {

        override fun createFromParcel(parcel: Parcel): WorkingDay {
            return WorkingDay(parcel.readString(), parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<out WorkingDay?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(hours)
        dest.writeInt(if (closed) 1 else 0)
    }

    fun toFormattedString(context: Context): String? {
        return if (closed) "Closed" else localDateFormat(hours, context)
    }

}
