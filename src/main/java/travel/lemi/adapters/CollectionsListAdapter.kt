/*
 * Shows a user's lists as rows with cover image, title, location, place count, privacy label and
 * up to three collaborator avatars. swapList replaces the rows, and each bind reads one list and
 * wires its taps: a row tap goes to onTapList, and when isMe is set the pin controls flip the
 * list's pinned flag in place, report the list id with the new state through onTapPin and redraw
 * the pin icon. When isMe is false the pin block is hidden and the privacy label is cleared.
 * Collaborator avatars and the count label appear only when a list has at least two users and
 * collaborators.
 */
package travel.lemi.adapters

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.item_profile_lists_new.view.*
import travel.lemi.R
import travel.lemi.models.LemiList
import travel.lemi.models.ListPrivacy
import travel.lemi.models.User
import travel.lemi.util.Temple

class CollectionsListAdapter(
    private val isMe: Boolean,
    private val onTapList: (LemiList) -> Unit,
    private val onTapPin: (String, Boolean) -> Unit
) :
    RecyclerView.Adapter<CollectionsListAdapter.ViewHolderCollection>() {

    /**
     * Replaced whole by swapList, which redraws every row; the pin handlers write to these same
     * LemiList objects, so a later bind shows the flipped state without a new swapList.
     */
    private var items: List<LemiList> = emptyList()

    fun swapList(items: List<LemiList>) {
        this.items = items
        notifyDataSetChanged()
    }

    inner class ViewHolderCollection(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(
            position: Int,
            list: LemiList,
            onTapList: (LemiList) -> Unit,
            onTapPin: (String, Boolean) -> Unit,
            isMe: Boolean
        ) {
            // The pin block is visible only in the owner's view, matching the isMe branch below
            // that wires its handlers.
            itemView.ll_pin.visibility = if (isMe) View.VISIBLE else View.GONE
            itemView.title.text = list.title
            itemView.location.text = list.location
            itemView.num_views.text = itemView.resources.getString(R.string.num_places, list.num_cards)
            Temple.loadListImage(itemView.image, list, itemView.context)
            itemView.setOnClickListener { onTapList(list) }
            // Set for every row here, then set again for the owner or cleared for others below, so
            // the final label depends on isMe.
            itemView.privacy.text = when (list.privacy) {
                ListPrivacy.IsMe -> itemView.resources.getString(R.string.privacy_me)
                ListPrivacy.IsPublic -> itemView.resources.getString(R.string.privacy_public)
                ListPrivacy.IsFollowing -> itemView.resources.getString(R.string.privacy_following)
            }
            // The pin icon and handlers are set on each bind because a recycled view may have
            // shown a different list.
            if (isMe) {
                updatePinDrawable(list.pinned)
                // The pin icon and the surrounding ll_pin react alike: flip pinned on the item
                // itself, pass the id and new state to onTapPin, then redraw the icon.
                itemView.pin.setOnClickListener {
                    if (list.pinned) {
                        list.pinned = false
                        onTapPin(list._id, false)
                        updatePinDrawable(false)
                    } else {
                        list.pinned = true
                        onTapPin(list._id, true)
                        updatePinDrawable(true)
                    }
                }
                itemView.ll_pin.setOnClickListener {
                    if (list.pinned) {
                        list.pinned = false
                        onTapPin(list._id, false)
                        updatePinDrawable(false)
                    } else {
                        list.pinned = true
                        onTapPin(list._id, true)
                        updatePinDrawable(true)
                    }
                }
                itemView.privacy.text = when (list.privacy) {
                    ListPrivacy.IsMe -> itemView.resources.getString(R.string.privacy_me)
                    ListPrivacy.IsPublic -> itemView.resources.getString(R.string.privacy_public)
                    ListPrivacy.IsFollowing -> itemView.resources.getString(R.string.privacy_following)
                }
            } else {
                itemView.privacy.text = ""
            }

            // Avatars 1 and 2 and the count label need at least two entries, avatar 3 needs three;
            // entries are cast to User, so every entry read here must be a User.
            val numCollaborators = list.usersAndCollaborators.size
            itemView.rl_collab_1.visibility = if (numCollaborators >= 2) View.VISIBLE else View.GONE
            itemView.rl_collab_2.visibility = if (numCollaborators >= 2) View.VISIBLE else View.GONE
            itemView.rl_collab_3.visibility = if (numCollaborators >= 3) View.VISIBLE else View.GONE
            itemView.tv_collab_number.visibility = if (numCollaborators >= 2) View.VISIBLE else View.GONE

            if (numCollaborators >= 2) {
                Temple.loadAvatar(itemView.collab_avatar_1, (list.usersAndCollaborators[0] as User).picture, itemView.context)
                Temple.loadAvatar(itemView.collab_avatar_2, (list.usersAndCollaborators[1] as User).picture, itemView.context)
            }
            if (numCollaborators >= 3) {
                Temple.loadAvatar(itemView.collab_avatar_3, (list.usersAndCollaborators[2] as User).picture, itemView.context)
            }
            // The count shown is entries minus one, e.g. 2 entries give 1 with the singular string
            // and 4 entries give 3 with the plural one; below two entries the label is hidden but
            // its text is still set.
            if (isMe) {
                if (numCollaborators == 2) {
                    val number = numCollaborators - 1
                    itemView.tv_collab_number.text = itemView.resources.getString(R.string.other_you, number.toString())
                } else {
                    val number = numCollaborators - 1
                    itemView.tv_collab_number.text =
                            itemView.resources.getString(R.string.others_you, number.toString())
                }
            } else {
                // Views for other users also pass the list owner's username, which is null when
                // list.user is null.
                if (numCollaborators == 2) {
                    val number = numCollaborators - 1
                    itemView.tv_collab_number.text =
                            itemView.resources.getString(R.string.other, list.user?.username, number.toString())
                } else {
                    val number = numCollaborators - 1
                    itemView.tv_collab_number.text =
                            itemView.resources.getString(R.string.others, list.user?.username, number.toString())
                }
            }
        }

        /**
         * Chooses the pinned or unpinned circle icon from the state passed in, not from
         * list.pinned, so callers pass the new state right after flipping it.
         */
        private fun updatePinDrawable(isPinned: Boolean) {
            val pinDrawable: Drawable?
            pinDrawable = if (isPinned) {
                ContextCompat.getDrawable(itemView.context, R.drawable.ic_circle_pin)
            } else {
                ContextCompat.getDrawable(itemView.context, R.drawable.ic_circle_pin_unpinned)
            }
            itemView.pin.setImageDrawable(pinDrawable)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderCollection {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_profile_lists_new, parent, false)
        return ViewHolderCollection(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolderCollection, position: Int) {
        holder.bind(position, items[position], onTapList, onTapPin, isMe)
    }
}
