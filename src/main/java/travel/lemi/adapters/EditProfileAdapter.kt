/*
 * Lists editable profile actions, using an image row or a text row depending on each action's
 * hasImage flag. getItemViewType picks the type, onCreateViewHolder inflates the matching layout,
 * and onBindViewHolder hands the action to that holder's bind. Each bind wires a tap to the
 * onTapProfileAction callback passed to the constructor. swapData replaces the whole list.
 * notifyNewPicture writes a new picture into the first action and redraws all rows.
 */
package travel.lemi.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.row_image.view.*
import kotlinx.android.synthetic.main.row_text.view.*

import travel.lemi.R
import travel.lemi.models.Picture
import travel.lemi.models.ProfileAction
import travel.lemi.models.ProfileActionType
import travel.lemi.util.Temple
import travel.lemi.util.toPx

class EditProfileAdapter(private val onTapProfileAction: (ProfileAction) -> (Unit)) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var data: List<ProfileAction> = arrayListOf()

    override fun getItemViewType(position: Int): Int {
        return if (data[position].hasImage) TYPE_IMAGE else TYPE_TEXT
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Only the two types from getItemViewType occur; any other value throws a RuntimeException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_TEXT -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.row_text, parent, false)
                ListViewHolder(view)
            }
            TYPE_IMAGE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.row_image, parent, false)
                ImageViewHolder(view)
            }
            else -> {
                throw RuntimeException("Unexpected")
            }
        }
    }

    /**
     * The holder is matched by its class rather than by the view type; a holder is only ever one
     * of the two classes, so just one bind runs.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ListViewHolder) {
            holder.bind(data[position], onTapProfileAction)
        }
        if (holder is ImageViewHolder) {
            holder.bind(data[position], onTapProfileAction)
        }
    }

    fun swapData(data: List<ProfileAction>) {
        this.data = data
        notifyDataSetChanged()
    }

    /**
     * A null picture skips the write but still refreshes every row. With an empty list, data[0]
     * throws; the catch prints the trace and no refresh happens.
     */
    fun notifyNewPicture(picture: Picture?) {
        try {
            picture?.let { data[0].picture = picture }
            notifyDataSetChanged()
        } catch (npe: Exception) {
            npe.printStackTrace()
        }
    }

    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(action: ProfileAction, onTapProfileAction: (ProfileAction) -> (Unit)) {
            itemView.apply {
                title.text = action.label
                // INVISIBLE keeps the arrow's space, so rows with and without a disclosure keep
                // the same layout.
                disclosure.visibility = if (action.hasDisclosure) View.VISIBLE else View.INVISIBLE
                // Both branches set the title width and subtitle visibility, so a recycled row
                // never keeps the layout of its previous action.
                if (action.value != null) {
                    title.updateLayoutParams {
                        width = 100.toPx()
                    }
                    // Pronoun values hold a one-letter code that is shown as a localized label
                    // instead of the raw code.
                    if( action.type == ProfileActionType.PRONOUNS){
                        subtitle.text = pronounsString(context, action.value)
                    }else{
                        subtitle.text = action.value
                    }

                    subtitle.visibility = View.VISIBLE
                } else {
                    title.updateLayoutParams {
                        width = 0
                    }
                    subtitle.visibility = View.GONE
                }
                setOnClickListener {
                    onTapProfileAction(action)
                }
            }
        }

        /**
         * Maps "n", "f" and "m" to string resources; any other code, including an empty one,
         * yields an empty subtitle.
         */
        private fun pronounsString(context: Context, strChar: String): String {
            return if (strChar == "n") {
                context.getString(R.string.neutral)
            } else if (strChar == "f") {
                context.getString(R.string.female)
            } else if (strChar == "m") {
                context.getString(R.string.male)
            } else ""
        }
    }

    class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(
            action: ProfileAction,
            onTapProfileAction: (ProfileAction) -> (Unit)
        ) {
            itemView.apply {
                Temple.loadAvatar(iv_profile_photo, action.picture,context,180)
                // Hidden on every bind, whatever action.picture holds.
                tv_profile_photo_placeholder.visibility = View.INVISIBLE
                setOnClickListener {
                    onTapProfileAction(action)
                }
            }
        }
    }

    companion object {

        /**
         * These values are returned by getItemViewType and matched in onCreateViewHolder.
         */
        private const val TYPE_TEXT = 1
        private const val TYPE_IMAGE = 2
    }
}
