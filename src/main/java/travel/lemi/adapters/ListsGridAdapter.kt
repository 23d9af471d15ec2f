/*
 * Shows a grid of list cards in a RecyclerView, one card per LemiList, with a single view type
 * inflated from row_list_small. Callers push a new list through swapData, which replaces the
 * backing data and redraws every row; onBindViewHolder then hands each list, the tap callback and
 * the optional owner to ListViewHolder.bind. When an owner is given, it counts as an extra
 * collaborator and takes the first avatar slot on every card.
 */
package travel.lemi.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import travel.lemi.R
import travel.lemi.models.LemiList
import travel.lemi.models.ListPrivacy
import travel.lemi.models.User
import travel.lemi.util.Temple

class ListsGridAdapter(
    val context: Context?,
    private val onTapList: (LemiList) -> Unit,
    private val owner: User? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list; it starts empty, so getItemCount is 0 until swapData is called.
     */
    private var data = emptyList<LemiList>()

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ListViewHolder -> holder.bind(data[position], onTapList, owner)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.row_list_small, parent, false)
        return ListViewHolder(view)
    }

    /**
     * Stores the given list and forces a full rebind, so no diffing or item animations run.
     */
    fun swapData(data: List<LemiList>) {
        this.data = data
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        return TYPE_ITEM
    }


    companion object {
        public const val TYPE_ITEM = 1
    }

    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(list: LemiList, onTapList: (LemiList) -> Unit, owner: User?) = with(itemView) {

            Temple.loadList(findViewById(R.id.image), list, context)

            findViewById<ImageView>(R.id.pin).visibility = View.GONE

            findViewById<TextView>(R.id.title).text = list.title
            findViewById<TextView>(R.id.location).text = list.location

            //View count
            findViewById<ImageView>(R.id.eye).visibility =
                if (list.privacy != ListPrivacy.IsMe) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.num_views).visibility =
                if (list.privacy != ListPrivacy.IsMe) View.VISIBLE else View.GONE

            findViewById<TextView>(R.id.num_views).text = list.numberOfViewsFormatted

            setOnClickListener { onTapList(list) }

            // The collaborator count includes the owner when one was passed; for example, two
            // users on the list plus an owner gives 3.
            var collaborators = list.usersAndCollaborators.size

            if (owner != null) collaborators += 1

            // Every group's visibility is set on each bind, so a recycled card never keeps avatars
            // from its previous list: under 2 people no avatars or count show, at 2 the first two
            // slots and the count show, and at 3 or more the third slot shows too.
            findViewById<Group>(R.id.group_collab_1).visibility =
                if (collaborators >= 2) View.VISIBLE else View.GONE
            findViewById<Group>(R.id.group_collab_2).visibility =
                if (collaborators >= 2) View.VISIBLE else View.GONE
            findViewById<Group>(R.id.group_collab_3).visibility =
                if (collaborators >= 3) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.tv_collab_number).visibility =
                if (collaborators >= 2) View.VISIBLE else View.GONE

            //first two avatars, owner first when present
            if (collaborators >= 2) {
                // With an owner, the owner fills slot 1 and the list's first user fills slot 2;
                // without one, the list's first two users fill slots 1 and 2.
                if (owner != null) {
                    Temple.loadAvatar(findViewById(R.id.collab_avatar_1), owner.picture, context)
                    Temple.loadAvatar(
                        findViewById(R.id.collab_avatar_2),
                        list.usersAndCollaborators[0].picture,
                        context
                    )

                } else {
                    Temple.loadAvatar(
                        findViewById(R.id.collab_avatar_1),
                        list.usersAndCollaborators[0].picture,
                        context
                    )

                    Temple.loadAvatar(
                        findViewById(R.id.collab_avatar_2),
                        list.usersAndCollaborators[1].picture,
                        context
                    )
                }

            }

            //third avatar
            if (collaborators >= 3) {
                // Slot 3 takes the next list user after those already shown: index 1 when the
                // owner used slot 1, otherwise index 2.
                if (owner != null) {
                    Temple.loadAvatar(
                        findViewById(R.id.collab_avatar_3),
                        list.usersAndCollaborators[1].picture,
                        context
                    )
                } else {
                    Temple.loadAvatar(
                        findViewById(R.id.collab_avatar_3),
                        list.usersAndCollaborators[2].picture,
                        context
                    )
                }

            }

            // The total is written even when the label is hidden; only three avatars are drawn, so
            // with 5 people the label reads 5.
            findViewById<TextView>(R.id.tv_collab_number).text = collaborators.toString()


        }
    }


}
