/*
 * Shows a list of Product category tabs, each labelled with a name and count, and highlights one
 * of them as selected. swapData replaces the items and the total used in the "All" label, then
 * redraws every row. A tap stores selectedPosition, reports the tab through onTabClick and redraws
 * again so the highlight moves. Before any tap, isFirstTime highlights the first row that is
 * bound.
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
import travel.lemi.models.Product

class CategoryListAdapter(
    val context: Context?,
    val index: Int,
    private val onTabClick: (String, Int) -> Unit,
    private val onTabFirstTime: (String) -> Unit
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var selectedPosition: Int = 0
    private var items: List<Product> = listOf()
    var size = 0
    /**
     * Stays true until a row is bound or a tab is tapped. The row that binds first while it is
     * true gets the selected styling, whatever its position.
     */
    var isFirstTime = true
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_category_list, parent, false)
        return CategoryListViewHolder(view)
    }
    fun swapData(
        items: List<Product>,
        size: Int,
    ) {
        this.items = items

        this.size = size

        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as? CategoryListViewHolder
        vh?.let {
            // A Product with an empty _id stands for the "All" row; for example, with size 12 its
            // label reads "All (12)".
            val id = items.get(position)._id.length
            if (id  == 0) {
                vh.tvName.text = "All " + "(" + size  + ")"
                // This runs on every bind of the "All" row, not only the first.
                onTabFirstTime("All")
            } else {
                // A null name, the text "null" or an empty name hides both the text and the
                // clickable area. Otherwise the label is the name plus the count, and the
                // clickable area is hidden when the count string is empty.
                if (items[position].categoryName != null && !items[position].categoryName.equals("null")) {
                    if (items[position].categoryName?.isEmpty() == true) {
                        vh.tvName.visibility = View.GONE
                        vh.layoutClick.visibility = View.GONE
                    } else {
                        vh.tvName.text = items[position].categoryName + " (" + items[position].categoryCount + ")"

                        if (items[position].categoryCount?.isEmpty() == true) {
                            vh.layoutClick.visibility = View.GONE
                        } else {
                            vh.layoutClick.visibility = View.VISIBLE
                        }
                    vh.tvName.visibility = View.VISIBLE
                    }

                } else {
                    vh.tvName.visibility = View.GONE
                    vh.layoutClick.visibility = View.GONE
                }
            }


            if (isFirstTime) {
                context?.let {
                    var color = ContextCompat.getColor(it, android.R.color.white)
                vh.tvName.setTextColor(color)
                }
                vh.layoutClick.setBackgroundResource(R.drawable.black_corners)
                isFirstTime = false
            }  else if (selectedPosition == position) {
                context?.let {
                    var color = ContextCompat.getColor(it, android.R.color.white)
                vh.tvName.setTextColor(color)
                }
                vh.layoutClick.setBackgroundResource(R.drawable.black_corners)
            } else {
                context?.let {
                    var color = ContextCompat.getColor(it, R.color.space900)
                    vh.tvName.setTextColor(color)
                }
                vh.layoutClick.setBackgroundResource(R.drawable.space_corners_50)
            }

            // The local onClick is declared and then called inside the listener lambda, so its
            // body runs on each tap. notifyDataSetChanged rebinds all rows so that both the old
            // and the new selection restyle.
            vh.layoutClick.setOnClickListener(View.OnClickListener() {
                fun onClick() {
                    selectedPosition = position
                    isFirstTime = false
                    // Position 0 reports "All" instead of a category name.
                    if (position != 0) {
                        onTabClick(items[position].categoryName.toString(), position)
                    } else {
                        onTabClick("All", position)
                    }
                notifyDataSetChanged()
            }
            onClick()
            })
        }
    }
    override fun getItemCount(): Int {
       return items.size
    }
    override fun getItemViewType(position: Int): Int {
     // Each position gets its own view type, so RecyclerView never reuses a holder bound at one
     // position for another position.
     return position
    }

    companion object {
        const val TYPE_ITEM = 1
    }
    class CategoryListViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tvName: TextView
        var layoutClick: LinearLayout
        var llClick: LinearLayout
        init
        {
            tvName = v.findViewById(R.id.tv_categoryName)
            layoutClick = v.findViewById(R.id.llCategory)
            llClick = v.findViewById(R.id.llClick)
        }
    }
}
