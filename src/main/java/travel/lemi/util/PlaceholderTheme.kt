/*
 * Styles text placeholders with two stateless companion functions. setPlaceholderTheme tints a
 * TextView's background with a pale shade of the theme color and its text with a strong shade.
 * initialsFromName turns a name into at most three uppercase initials.
 */
package travel.lemi.util

import android.content.Context
import android.graphics.PorterDuff
import android.widget.TextView
import androidx.core.content.ContextCompat
import travel.lemi.R

class PlaceholderTheme {
    companion object {
        fun setPlaceholderTheme (context: Context, textview: TextView, theme: String?) {
            // A null or unrecognised theme falls through to blue, so the TextView is always
            // tinted.
            when (theme) {

                "orange" -> {
                    // SRC_ATOP recolors only the drawable's opaque pixels, so the background keeps
                    // its shape and alpha.
                    textview.background.setColorFilter(
                            ContextCompat.getColor(context, R.color.orange25),
                            PorterDuff.Mode.SRC_ATOP
                    )
                    textview.setTextColor(
                            ContextCompat.getColor(context, R.color.orange400)
                    )
                }

                "teal" -> {
                    textview.background.setColorFilter(
                            ContextCompat.getColor(context, R.color.teal25),
                            PorterDuff.Mode.SRC_ATOP
                    )
                    textview.setTextColor(
                            ContextCompat.getColor(context, R.color.teal400)
                    )
                }

                "yellow" -> {
                    textview.background.setColorFilter(
                            ContextCompat.getColor(context, R.color.yellow25),
                            PorterDuff.Mode.SRC_ATOP
                    )
                    textview.setTextColor(
                            ContextCompat.getColor(context, R.color.yellow400)
                    )
                }

                else -> {
                    textview.background.setColorFilter(
                            ContextCompat.getColor(context, R.color.blue25),
                            PorterDuff.Mode.SRC_ATOP
                    )
                    textview.setTextColor(
                            ContextCompat.getColor(context, R.color.blue400)
                    )
                }
            }
        }

        /**
         * The name is trimmed and split on single spaces, and the empty parts that runs of spaces
         * produce are skipped. For example, "  ana  de la cruz " becomes "ana  de la cruz", then
         * "adlc", then "ADL". A null name gives "".
         */
        fun initialsFromName(name: String?): String {
            var initials = ""
            val normalized = name?.trim() ?: ""
            for (part in normalized.split(" ")) {
                if (part.isNotEmpty()) {
                    initials += part.subSequence(0, 1)
                }
            }

            // take(3) runs before uppercasing, and toUpperCase follows the default locale.
            return initials.take(3).toUpperCase()
        }
    }
}
