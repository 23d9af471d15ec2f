/*
 * Lists social link actions as text rows, each showing a label and an optional value and passing
 * taps to the onTapSocialLinkAction callback. Every position reports TYPE_TEXT, so
 * onCreateViewHolder always inflates row_text and onBindViewHolder binds a ListViewHolder.
 * swapData replaces the list and redraws all rows.
 */
package travel.lemi.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.row_text.view.*

import travel.lemi.R
import travel.lemi.models.SocialsAction
import travel.lemi.util.toPx

class EditSocialLinkAdapter(private val onTapSocialLinkAction: (SocialsAction) -> (Unit)) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var data: List<SocialsAction> = arrayListOf()

    override fun getItemViewType(position: Int): Int {
        // Every row is text, so the else branch in onCreateViewHolder is never reached from this
        // adapter's own types.
        return TYPE_TEXT
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_TEXT -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.row_text, parent, false)
                ListViewHolder(view)
            }
            else -> {
                throw RuntimeException("Unexpected")
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ListViewHolder) {
            holder.bind(data[position], onTapSocialLinkAction)
        }
    }

    fun swapData(data: List<SocialsAction>) {
        this.data = data
        notifyDataSetChanged()
    }

    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(action: SocialsAction, onTapProfileAction: (SocialsAction) -> (Unit)) {
            itemView.apply {
                title.text = action.label
                // With a value, the title takes a fixed width from 100.toPx() and the subtitle
                // shows. Without one, the width resets to 0 and the subtitle is GONE, so a
                // recycled row drops its stale value.
                if (action.value != null) {
                    title.updateLayoutParams {
                        width = 100.toPx()
                    }
                    subtitle.text = action.value
                    subtitle.visibility = View.VISIBLE
                } else {
                    title.updateLayoutParams {
                        width = 0
                    }
                    subtitle.visibility = View.GONE
                }
                // The listener captures this bind's action, so rebinding a recycled row replaces
                // it with the new one.
                setOnClickListener {
                    onTapProfileAction(action)
                }
            }
        }
    }

    companion object {

        private const val TYPE_TEXT = 1
    }
}
