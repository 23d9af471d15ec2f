/*
 * Shows users with one checkbox each and reacts to check changes according to CollabAdapterType.
 * Each User has its own isChecked flag, which bind reads to set the box. selectMap, keyed by _id,
 * holds the users selected in MAIN mode, and selectAll, deselectAll and clearMap change it
 * directly. Check changes go through getListener, which updates the flag and reports to
 * onUsersSelected. In CHECKED and PEOPLE_YOU_MAY_KNOW modes the user is removed from data when
 * unchecked or checked respectively.
 */
package travel.lemi.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import travel.lemi.R
import travel.lemi.models.User
import travel.lemi.util.Temple

/**
 * onUsersSelected receives whether any selection remains, the user, its new state, and the removed
 * position or -1. onAllUsersSelected does nothing by default.
 */
class CollaboratorsAdapter(
    private val adapterType: CollabAdapterType,
    private val onUsersSelected: (Boolean, User, Boolean, Int) -> Unit,
    private val onAllUsersSelected: () -> Unit = {}): RecyclerView.Adapter<CollaboratorsAdapter.CollaboratorViewHolder>() {
    var data: ArrayList<User> = ArrayList()
    // Keyed by _id, so users with the same id, or several with a null id, share one entry.
    private var selectMap: HashMap<String?, User> = HashMap()

    fun clearMap() = selectMap.clear()

    // Both return copies, so callers can change the lists without affecting the adapter.
    fun getSelectedList(): ArrayList<User> = ArrayList(selectMap.values)
    fun getAllData(): ArrayList<User> = ArrayList(data)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollaboratorViewHolder {
        val inflater = LayoutInflater.from(parent.context).inflate(R.layout.row_collaborator, parent, false)

        return CollaboratorViewHolder(inflater)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: CollaboratorViewHolder, position: Int) {
        holder.bind(position)
    }

    fun swapData(newData: List<User>) {
        // data.clear empties the previous list object before it is replaced by a copy of newData;
        // selectMap is left as it is.
        data.clear()
        data = ArrayList(newData)
        notifyDataSetChanged()
    }

    // Inserts the user at the top with the given check state but does not add it to selectMap.
    fun addItem(user: User, checkState: Boolean, removedPosition: Int = -1) {
        user.isChecked = checkState
        data.add(0, user)
        notifyDataSetChanged()

    }

    fun selectAll() {
        selectMap.clear()
        for (i in data.indices) {
            // Each user goes into selectMap and is marked checked, so getSelectedList then returns
            // one user per distinct _id.
            selectMap[data[i]._id] = data[i]
            data[i].isChecked = true
        }

        notifyDataSetChanged()
    }

    fun deselectAll() {
        selectMap.clear()
        for (i in data.indices) {
            data[i].isChecked = false
        }

        notifyDataSetChanged()
    }

    // MAIN tracks selections; CHECKED and PEOPLE_YOU_MAY_KNOW move the user out of this list.
    private fun getListener(position: Int): CompoundButton.OnCheckedChangeListener {
        return CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            if (data.size > position) {
                data[position].isChecked = isChecked

                when (adapterType) {
                    CollabAdapterType.MAIN -> {
                        if (isChecked) {
                            selectMap[data[position]._id] = data[position]
                        } else {
                            selectMap.remove(data[position]._id)
                        }

                        // -1 tells the callback that nothing was removed.
                        onUsersSelected(selectMap.size > 0, data[position], isChecked, -1)
                        // Fires when the selected count equals the row count: with 4 rows,
                        // checking the fourth triggers it.
                        if (itemCount == selectMap.size) onAllUsersSelected()
                    }
                    CollabAdapterType.CHECKED -> {
                        if (!isChecked) {
                            // Reports before removing, passing the position the user leaves;
                            // selectMap is not changed in this mode.
                            onUsersSelected(selectMap.size > 0, data[position], isChecked, position)
                            data.removeAt(position)
                            notifyDataSetChanged()
                        }
                    }
                    CollabAdapterType.PEOPLE_YOU_MAY_KNOW -> {
                        // Mirrors CHECKED but acts on checking: the user is reported and then
                        // dropped from this list.
                        if (isChecked) {
                            onUsersSelected(selectMap.size > 0, data[position], isChecked, position)
                            data.removeAt(position)
                            notifyDataSetChanged()
                        }
                    }
                }
            }
        }
    }

    inner class CollaboratorViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(position: Int) {
            itemView.findViewById<TextView>(R.id.tv_collaborator_name).text = data[position].name
            itemView.findViewById<TextView>(R.id.tv_collaborator_username).text = data[position].usernameat()
            // Detaching the listener before setting isChecked keeps the restored state of a reused
            // box from firing the listener bound for an earlier position.
            itemView.findViewById<CheckBox>(R.id.selectBox).setOnCheckedChangeListener(null)
            itemView.findViewById<CheckBox>(R.id.selectBox).isChecked = data[position].isChecked
            // Tapping anywhere on the row toggles the box, which then fires the listener just as a
            // direct tap would.
            itemView.setOnClickListener { itemView.findViewById<CheckBox>(R.id.selectBox).isChecked = !itemView.findViewById<CheckBox>(R.id.selectBox).isChecked }
            itemView.findViewById<CheckBox>(R.id.selectBox).setOnCheckedChangeListener(getListener(position))

            Temple.loadAvatar(itemView.findViewById<ImageView>(R.id.iv_collaborator_avatar), data[position].picture, itemView.context)
        }
    }
}
