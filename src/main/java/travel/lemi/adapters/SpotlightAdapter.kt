/*
 * Shows a row of users, each with a name and either a loaded avatar or a themed placeholder of
 * their initials, and reports a tap with the user's id and username. swapList replaces the whole
 * list and redraws every cell.
 */
package travel.lemi.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.col_spotlight.view.*
import travel.lemi.R
import travel.lemi.models.User
import travel.lemi.util.PlaceholderTheme
import travel.lemi.util.Temple

class SpotlightAdapter(private val onClick: (String, String) -> Unit)
    : RecyclerView.Adapter<SpotlightAdapter.SpotlightHolder>() {
    private var items: List<User> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpotlightHolder {
        val layout = LayoutInflater.from(parent.context).inflate(R.layout.col_spotlight, parent, false)
        return SpotlightHolder(layout)
    }
    override fun getItemCount() = items.size
    override fun onBindViewHolder(holder: SpotlightHolder, position: Int) {
        holder.bind(items[position], position)
    }

    fun swapList(items: List<User>) {

        this.items = items
        notifyDataSetChanged()
    }

    inner class SpotlightHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: User, position: Int) {
            itemView.apply {
                tv_name.text             = item.name
                tv_placeholder.text      = PlaceholderTheme.initialsFromName(item.name)
                // The placeholder text and theme are set even when a picture exists, so they are
                // already in place if this recycled holder later binds a user without one.
                context?.let { PlaceholderTheme.setPlaceholderTheme(it, tv_placeholder, item.profile_theme) }
                // Each branch sets the visibility of both views because holders are reused; a
                // value left from a previous user would otherwise show the wrong view.
                if(item.picture != null) {
                    Temple.loadAvatar(iv_photo, item.picture, context, 128)
                    tv_placeholder.visibility = View.GONE
                    iv_photo.visibility       = View.VISIBLE
                } else {
                    iv_photo.visibility       = View.GONE
                    tv_placeholder.visibility = View.VISIBLE
                }

                // Replaced on every bind so a recycled cell reports the user it now shows.
                setOnClickListener { onClick(item._id, item.username) }
            }
        }
    }
}
