/*
 * Shows a grid of toggleable filter buttons and tracks which filter names are chosen. Selection is
 * kept in two places that move together: each model's isSelected flag and the selectedFilters name
 * list. onUpdateCount hears of every change, true for a selection and false for a deselection,
 * while onIconTap fires only when a filter becomes selected.
 */
package travel.lemi.adapters

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.filter_grid_adapter.view.*
import travel.lemi.R

class FilterGridAdapter(
    val context: Context,
    val data: ArrayList<FilterGridModel>,
    private val onIconTap: (String) -> Unit,
    private val onUpdateCount: (Boolean) -> Unit,
) : RecyclerView.Adapter<FilterGridAdapter.FilterViewHolder>() {

    /**
     * Names of the selected models, filled from preselected data at construction and then changed
     * by clicks; resetFilters empties it.
     */
    val selectedFilters = arrayListOf<String>()

    /**
     * Calls onUpdateCount(true) once per preselected model, so a caller counting trues starts from
     * the right total; two preselected models give two calls.
     */
    init {
        data.forEach {
            if (it.isSelected) {
                onUpdateCount(it.isSelected)
            }
            if (it.isSelected) {
                selectedFilters.add(it.name)
            }
        }
    }

    inner class FilterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(
            model: FilterGridModel,
            position: Int,
            onIconTap: (String) -> Unit,
            onUpdateCount: (Boolean) -> Unit,
        ) {
            with(itemView) {
                // The icon goes in the top slot, above the label, at its own intrinsic size.
                recycler_filter_button.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    getDrawable(model.icon),
                    null,
                    null
                )
                recycler_filter_button.text = model.localizedLabel
                // Reapplies the stored state because a recycled view may still show another row's
                // selection.
                recycler_filter_button.isSelected = model.isSelected
                // The click flips the button's own state first and copies it into the model, so
                // the model follows the view.
                recycler_filter_button.setOnClickListener {
                    it.isSelected = !it.isSelected
                    data[position].isSelected = it.isSelected
                    onUpdateCount(it.isSelected)
                    // Only a selection notifies onIconTap; a deselection just drops the name.
                    if (it.isSelected) {
                        selectedFilters.add(model.name)
                        onIconTap(model.name)
                    } else {
                        selectedFilters.remove(model.name)
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.filter_grid_adapter,
            parent,
            false
        )
        return FilterViewHolder(view)
    }

    override fun getItemCount(): Int = data.size
    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
        holder.bind(data[position], position, onIconTap = onIconTap, onUpdateCount = onUpdateCount)
    }

    fun getDrawable(drawableId: Int): Drawable? {
        return ContextCompat.getDrawable(context, drawableId)
    }

    /**
     * Clears only the rows that were selected and redraws just those positions, then empties the
     * name list.
     */
    fun resetFilters() {
        data.forEachIndexed { idx, it ->
            if (it.isSelected) {
                data[idx].isSelected = false
                notifyItemChanged(idx)
            }
        }
        selectedFilters.clear()
    }

}
