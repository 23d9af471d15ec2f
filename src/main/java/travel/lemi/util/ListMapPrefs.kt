/*
 * Stores per-list map choices in the "listMapPrefs" shared preferences, keying each value by the
 * list id plus a suffix. The matching getters read the saved hotel id and calculation back.
 */
package travel.lemi.util

import android.content.Context
import travel.lemi.fragments.Calculation

class ListMapPrefs {

    companion object

    {


        fun cacheSelectedHotel(context: Context, listId: String, hotelId: String) {
            val prefs = context.getSharedPreferences("listMapPrefs", Context.MODE_PRIVATE)
            val editor = prefs.edit()
            editor.putString(listId + "_hotel", hotelId).apply()
        }

        fun getSelectedHotel(context: Context, listId: String): String? {
            val prefs = context.getSharedPreferences("listMapPrefs", Context.MODE_PRIVATE)
            return prefs.getString(listId + "_hotel", null)
        }

        fun saveCalculation(context: Context, listId: String, calculation: Calculation) {
            val prefs = context.getSharedPreferences("listMapPrefs", Context.MODE_PRIVATE)
            val editor = prefs.edit()
            // Only the enum ordinal is saved, so reordering Calculation's constants changes what
            // stored values mean. getCalculation returns that raw Int, or 0 when nothing is
            // stored.
            editor.putInt(listId + "_calculation", calculation.ordinal).apply()
        }

        fun getCalculation(context: Context, listId: String): Int {
            val prefs = context.getSharedPreferences("listMapPrefs", Context.MODE_PRIVATE)
            val calcIndex = prefs.getInt(listId + "_calculation", 0)
            return calcIndex

        }
    }
}
