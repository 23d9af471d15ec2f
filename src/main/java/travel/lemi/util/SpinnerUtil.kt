/*
 * Fills spinners with fixed option lists through SimpleAdapter. Each option is a map from column
 * keys to localized strings. The adapter copies the values under the keys in its from-array into
 * the views with the matching ids in the row layout. decorateSpinner shows two options with a
 * title and a subtitle, listSpinner shows four or five title-only options, and both return the
 * spinner they were given.
 */
package travel.lemi.util

import android.content.Context
import android.widget.SimpleAdapter
import android.widget.Spinner
import travel.lemi.R

/**
 * Position 0 is the everyone option and position 1 the following option, each with its description
 * under the title.
 */
fun decorateSpinner(spinner: Spinner, context: Context): Spinner {

    val mapList = ArrayList<HashMap<String, String>>()

    val mapA = HashMap<String, String>(2)
    mapA["title"] = context.getString(R.string.filter_everyone)
    mapA["subtitle"] = context.getString(R.string.filter_everyone_desc)
    mapList.add(mapA)

    val mapB = HashMap<String, String>(2)
    mapB["title"] = context.getString(R.string.filter_following)
    mapB["subtitle"] = context.getString(R.string.filter_following_desc)
    mapList.add(mapB)

    // The two arrays pair by index: "title" goes to text1 and "subtitle" to text2.
    val adapter = SimpleAdapter(
        context,
        mapList,
        R.layout.spinner,
        arrayOf("title", "subtitle"),
        intArrayOf(android.R.id.text1, android.R.id.text2)
    )

    // The closed spinner uses R.layout.spinner, and the open list uses spinner_dropdown.
    adapter.setDropDownViewResource(R.layout.spinner_dropdown)

    spinner.adapter = adapter

    return spinner
}

/**
 * Positions 0 to 3 are always last updated, alphabetical, popularity and created; position 4
 * exists only when hasCollaborations is true.
 */
fun listSpinner(spinner: Spinner, context: Context, hasCollaborations: Boolean): Spinner {

    val mapList = ArrayList<HashMap<String, String>>()

    val mapA = HashMap<String, String>(2)
    mapA["title"] = context.getString(R.string.last_updated)
    mapList.add(mapA)

    val mapB = HashMap<String, String>(2)
    mapB["title"] = context.getString(R.string.alphabetical)
    mapList.add(mapB)

    val mapC = HashMap<String, String>(2)
    mapC["title"] = context.getString(R.string.popularity)
    mapList.add(mapC)

    val mapD = HashMap<String, String>(2)
    mapD["title"] = context.getString(R.string.created)
    mapList.add(mapD)

    if (hasCollaborations) {
        val mapE = HashMap<String, String>(2)
        mapE["title"] = context.getString(R.string.collaborations)
        mapList.add(mapE)
    }

    // Only "title" is bound, so each row fills text1 alone.
    val adapter = SimpleAdapter(
        context,
        mapList,
        R.layout.spinner,
        arrayOf("title"),
        intArrayOf(android.R.id.text1)
    )

    adapter.setDropDownViewResource(R.layout.spinner_list_dropdown)

    spinner.adapter = adapter

    return spinner
}
