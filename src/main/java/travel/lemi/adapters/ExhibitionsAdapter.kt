/*
 * Shows exhibitions as tiles with a name and a picture. swapList replaces the whole list and
 * redraws it, and tapping a tile reports that exhibition's id through onExhibitionClick.
 */
package travel.lemi.adapters

import android.util.TypedValue.COMPLEX_UNIT_SP
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.col_exhibition.view.*
import travel.lemi.R
import travel.lemi.models.Exhibition
import travel.lemi.util.Temple

class ExhibitionsAdapter(
        private val onExhibitionClick: (String) -> Unit
) : RecyclerView.Adapter<ExhibitionsAdapter.ExhibitionHolder>() {

    /**
     * The list starts empty, so nothing is shown until swapList supplies one.
     */
    private var items: List<Exhibition> = listOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExhibitionHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.col_exhibition, parent, false)
        return ExhibitionHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ExhibitionHolder, position: Int) {
        holder.bind(items[position], position)
    }

    fun swapList(items: List<Exhibition>){
        this.items = items
        notifyDataSetChanged()
    }

    inner class ExhibitionHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: Exhibition, position:Int)  = with(itemView) {

            tv_name.text = item.name
            Temple.loadPicture(itemView.context, itemView.iv_Products_bg, item.picture, 200, 208)

            // Names under 9 characters get 18sp text and longer ones get 14sp, so "Spring" (6
            // characters) is 18sp and "Winter Market" (13 characters) is 14sp.
            if (item.name.length<9) tv_name.setTextSize(COMPLEX_UNIT_SP, 18f) else tv_name.setTextSize(COMPLEX_UNIT_SP, 14f)

            itemView.setOnClickListener {
                onExhibitionClick(item._id)
            }
        }
    }
}
