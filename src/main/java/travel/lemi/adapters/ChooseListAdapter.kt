/*
 * Shows three fixed sort choices (original, distance from me, alphabetical) and highlights the
 * chosen one. A tap stores selectedPosition, reports the position to onTabClick and redraws all
 * rows, while swapData sets the selection from outside. Until either of these happens, isFirstTime
 * keeps row 0 highlighted.
 */
package travel.lemi.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import travel.lemi.R

class ChooseListAdapter(
    val context: Context?,
    private val onTabClick: (Int) -> Unit
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * -1 means no choice has been stored yet; row 0 is then styled as selected through
     * isFirstTime.
     */
    var selectedPosition: Int = -1
    var isFirstTime = true

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as? ChooseListViewHolder
        vh?.let {
            // Positions 0 to 2 match the fixed count of 3 from getItemCount; a null context leaves
            // the text unset.
            when(position) {
                 0 -> vh.tvChooseName.text = context?.getString(R.string.original)
                 1 -> vh.tvChooseName.text = context?.getString(R.string.distance_from_me)
                2 -> vh.tvChooseName.text = context?.getString(R.string.alphabetical)
            }
            vh.layoutClick.setOnClickListener(View.OnClickListener() {
                // Declared and then called within the listener lambda, so this body runs on each
                // tap.
                fun onClick() {
                    selectedPosition = position
                    isFirstTime = false

                    onTabClick(position)
                    notifyDataSetChanged()
                }
                onClick()
            })
            // Unlike CategoryListAdapter, binding here never clears isFirstTime, so row 0 stays
            // highlighted on every redraw until a tap or swapData clears it.
            if (isFirstTime && position == 0) {
                context?.let {
                    val color = ContextCompat.getColor(it, android.R.color.white)
                vh.tvChooseName.setTextColor(color)
                }
                vh.layoutClick.setBackgroundResource(R.drawable.rounded_choose_black)
            }   else if (selectedPosition == position) {
                context?.let {
                    var color = ContextCompat.getColor(it, android.R.color.white)
                vh.tvChooseName.setTextColor(color)
                }
                vh.layoutClick.setBackgroundResource(R.drawable.rounded_choose_black)
            } else {
                context?.let {
                    var color = ContextCompat.getColor(it, R.color.space900)
                    vh.tvChooseName.setTextColor(color)
                }
                vh.layoutClick.setBackgroundResource(R.drawable.rounded_choose)
            }
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_choose_list, parent, false)
        return ChooseListViewHolder(view)
    }

    override fun getItemCount(): Int {
        return 3
    }
    override fun getItemViewType(position: Int): Int {
       return TYPE_ITEM
    }
    /**
     * Passing -1 keeps the current state and only redraws; any other value becomes the selection,
     * so swapData(2) highlights the alphabetical row.
     */
    fun swapData(
        sortedPosition: Int,
    ) {

        if (sortedPosition != -1) {
            selectedPosition = sortedPosition
            isFirstTime = false
        }

        notifyDataSetChanged()
    }
    companion object {
        const val TYPE_ITEM = 1
    }
    class ChooseListViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tvChooseName: TextView
        var layoutClick: LinearLayout
        init
        {
            tvChooseName = v.findViewById(R.id.tv_chooseName)
            layoutClick = v.findViewById(R.id.llChoose)
        }
    }
}
