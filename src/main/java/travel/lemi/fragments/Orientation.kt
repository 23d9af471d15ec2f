/*
 * Lists three orientations, each with a title, a width and height pair such as 4 and 5 for
 * portrait, and an icon resource.
 */
package travel.lemi.fragments

import travel.lemi.R

enum class Orientation(val title: String, val width: Int, val height: Int, val icon: Int) {
    PORTRAIT("Portrait", 4, 5, R.drawable.ic_format_portrait),
    LANDSCAPE("Landscape", 4, 3, R.drawable.ic_format_landscape),
    SQUARE("Square", 1, 1, R.drawable.ic_format_square)
}
