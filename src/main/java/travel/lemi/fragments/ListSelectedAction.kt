/*
 * Applies a list chosen for the post: it shows the list's title, stores the current and chosen
 * list IDs in shared util variables, and sets flags so the move can be carried out later.
 */
package travel.lemi.fragments

import android.widget.TextView
import travel.lemi.R
import travel.lemi.models.LemiList
import travel.lemi.util.mDestListID
import travel.lemi.util.mSourceListID

internal class ListSelectedAction(private val fragment: CreatePostDetailsFragment) :
    (LemiList) -> Unit {
    override fun invoke(it: LemiList) {
        fragment.viewOfLayout.findViewById<TextView>(R.id.tvListName).text = it.title
        fragment.lemi?.title = it.title
        mSourceListID = fragment.lemi?._id.toString()
        mDestListID = it._id
        fragment.card?.let { it1 -> fragment.mPostCardID = it1 }
        fragment.isListPendingToBeMoved = true
        fragment.changeList = true
    }
}
