/*
 * Shows link previews as rows, each with a title, an optional description, a URL, a favicon and an
 * optional large image. The data comes in whole through swapData, which refreshes every row.
 * Tapping a row hands the preview's deeplink to handleDeepLink when there is one, and otherwise
 * hands its display URL to goToURL. Both callbacks are supplied by whoever creates the adapter.
 */
package travel.lemi.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import travel.lemi.R
import travel.lemi.models.RichPreview
import travel.lemi.util.Temple

class RichPreviewAdapter(val context: Context?,
                         private val goToURL: (String) -> Unit,
                         private val handleDeepLink: (String) -> Unit)
    : RecyclerView.Adapter<RichPreviewAdapter.ViewHolder>()
{

    private var data = emptyList<RichPreview>()

    /**
     * Replaces the list by reference and redraws every row. No diffing is done.
     */
    fun swapData(data: List<RichPreview>) {
        this.data = data
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.richlink_preview_big, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val richPreview = data[position]
        holder.bind(richPreview, goToURL, handleDeepLink)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(richPreview: RichPreview,
                 goToURL: (String) -> Unit,
                 handleDeepLink: (String) -> Unit) = with(itemView) {
            findViewById<TextView>(R.id.tv_title).text = richPreview.title

            // An empty description collapses its view, so the layout takes up no space for it.
            findViewById<TextView>(R.id.tv_description).visibility = if (richPreview.description.isNotEmpty()) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.tv_description).text = richPreview.description
            findViewById<TextView>(R.id.tv_url).text = richPreview.displayUrl
            // The large image shows only for the "big" style, and even then it is hidden again
            // below if there is no image URL.
            findViewById<ImageView>(R.id.iv_preview).visibility = if (richPreview.imageStyle == "big") View.VISIBLE else View.GONE

            if (richPreview.logoUrl != null) {
                Temple.loadURL(context, richPreview.logoUrl, findViewById(R.id.favicon))
            } else {
                // Clears the favicon when no logo is given, so a recycled row does not keep the
                // previous preview's logo.
                findViewById<ImageView>(R.id.favicon).setImageDrawable(null)
            }

            if (richPreview.imageUrl != null) {
                Temple.loadURL(context, richPreview.imageUrl, findViewById(R.id.iv_preview))
            } else {
                findViewById<ImageView>(R.id.iv_preview).visibility = View.GONE
            }

            // The listener sits on the whole row, because the binding runs inside with(itemView).
            setOnClickListener {
                if (richPreview.deeplink != null) {
                    handleDeepLink(richPreview.deeplink)
                } else {
                    goToURL(richPreview.displayUrl)
                }
            }
        }
    }
}
