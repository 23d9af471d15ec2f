/*
 * Chooses one of three placeholder drawables for an ImageView, cycling by position. theme selects
 * the color set, and any theme other than orange, teal or yellow gets blue.
 */
package travel.lemi.util

import android.widget.ImageView
import travel.lemi.R

fun setImageViewForProfileTheme(imageView: ImageView, theme: String?, position: Int) {
    // Kotlin's % keeps the dividend's sign. A negative position gives -1 or -2, matches no branch
    // and leaves the image unchanged. For example, 7 % 3 = 1 selects the "two" drawable.
    val p = position % 3

    when (theme) {
        "orange" -> {
            when (p) {
                0 -> { imageView.setImageResource(R.drawable.ic_orange_one)}
                1 -> { imageView.setImageResource(R.drawable.ic_orange_two)}
                2 -> { imageView.setImageResource(R.drawable.ic_orange_three)}
            }
        }

        "teal" -> {
            when (p) {
                0 -> { imageView.setImageResource(R.drawable.ic_teal_one)}
                1 -> { imageView.setImageResource(R.drawable.ic_teal_two)}
                2 -> { imageView.setImageResource(R.drawable.ic_teal_three)}
            }
        }

        "yellow" -> {
            when (p) {
                0 -> { imageView.setImageResource(R.drawable.ic_yellow_one)}
                1 -> { imageView.setImageResource(R.drawable.ic_yellow_two)}
                2 -> { imageView.setImageResource(R.drawable.ic_yellow_three)}
            }
        }

        else -> {
            when (p) {
                0 -> { imageView.setImageResource(R.drawable.ic_blue_one)}
                1 -> { imageView.setImageResource(R.drawable.ic_blue_two)}
                2 -> { imageView.setImageResource(R.drawable.ic_blue_three)}
            }
        }
    }
}
