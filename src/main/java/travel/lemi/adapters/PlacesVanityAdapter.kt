/*
 * Feeds a RecyclerView from one flat list of PlaceVanity entries in which header rows and place
 * rows are mixed, and picks the row layout for each item from its isHeader flag. It also acts as a
 * SectionIndexer for fast-scroll letters. swapData replaces the list and redraws every row.
 * getSections then scans the current list to build the section labels and the start positions that
 * getPositionForSection reads, so it must run after each swap and before any position lookup.
 * Place rows report taps through the constructor callback.
 */
package travel.lemi.adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SectionIndexer
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import travel.lemi.R
import travel.lemi.models.PlaceVanity
import travel.lemi.util.Temple

class PlacesVanityAdapter(private val onTapItem: (PlaceVanity) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), SectionIndexer {

    private var data: List<PlaceVanity> = ArrayList()
    private val sections: MutableList<String> = ArrayList()
    /**
     * Counts the digit-led first characters that getSections finds; letter sections use it to
     * shift their lookup index.
     */
    private var specialCtr: Int = 0
    /**
     * Index of the first row for each newly seen leading character. It stays null until
     * getSections first runs, and getPositionForSection reads it with !!, so calling that method
     * earlier throws.
     */
    private var mSectionPositions: ArrayList<Int>? = null

    override fun getSections(): Array<String> {
        mSectionPositions = ArrayList(ALPHABET_LENGTH)
        sections.clear()
        specialCtr = 0
        // Takes the first character of every name, so each name must be non-empty; all digits fold
        // into a single '#' section.
        val size = data.size
        (0 until size).forEach { i ->
            val char = data[i].name[0].uppercaseChar()
            // The check is on the character itself, not on '#', so each distinct digit passes
            // once: names starting with '1' and '2' raise specialCtr to 2 and record two
            // positions, but add only one '#'.
            if (!sections.contains(char.toString())) {
                if (char.isDigit()) {
                    specialCtr++
                    if (!sections.contains("#")) sections.add("#")
                } else sections.add(char.toString())
                mSectionPositions!!.add(i)
            }
        }
        // Converting through a set keeps the first-seen order, so the array matches the order of
        // sections.
        return sections.toTypedArray().toSet().toTypedArray()
    }

    /**
     * A '#' section reads the position at its own index; a letter section skips ahead by
     * specialCtr to step over the extra positions recorded for digits.
     */
    override fun getPositionForSection(section: Int): Int {
        return if (sections[section] == "#") mSectionPositions!![section]
        else mSectionPositions!![section + specialCtr]
    }

    /**
     * Always answers section 0, whatever the position.
     */
    override fun getSectionForPosition(position: Int): Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_ITEM) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_vanity, parent, false)
            ListViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_header_title, parent, false)
            HeaderViewHolder(view)
        }
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ListViewHolder -> {
                holder.bind(data[position], onTapItem)
            }
            is HeaderViewHolder -> {
                holder.bind(data[position])
            }
        }
    }

    /**
     * Header rows and place rows share one list, so positions index data directly with no offset.
     */
    override fun getItemViewType(position: Int): Int {
        return if (data[position].isHeader) TYPE_HEADER else TYPE_ITEM
    }

    @SuppressLint("NotifyDataSetChanged")
    fun swapData(data: List<PlaceVanity>) {
        // Sections are not rebuilt here; they refresh on the next getSections call.
        this.data = data
        notifyDataSetChanged()
    }

    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_ITEM = 1
        private const val ALPHABET_LENGTH = 26
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: PlaceVanity) {
            itemView.apply {
                findViewById<TextView>(R.id.header_title).text = item.name
            }
        }
    }

    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: PlaceVanity, onTapItem: (PlaceVanity) -> Unit) {
            itemView.apply {
                findViewById<TextView>(R.id.title).text = item.name
                findViewById<TextView>(R.id.subtitle).text = buildSub(item)

                // Views are recycled, so each bind resets the image visibility instead of relying
                // on the inflated state.
                findViewById<ImageView>(R.id.cityImage).visibility = View.VISIBLE
                findViewById<TextView>(R.id.cityImagePlaceholder).visibility = View.GONE

                if (item.picture != null) {
                    Temple.loadPicture(
                        itemView.context,
                        findViewById(R.id.cityImage),
                        item.picture,
                        42,
                        42,
                        5
                    )
                } else {
                    // Without a picture the row falls back to a generic location drawable, so a
                    // recycled row does not keep the previous place's image.
                    findViewById<ImageView>(R.id.cityImage).setImageDrawable(
                        AppCompatResources.getDrawable(itemView.context, R.drawable.location_new)
                    )
                }

                setOnClickListener {
                    onTapItem(item)
                }
            }
        }

        private fun buildSub(it: PlaceVanity): String {
            // A count of one shows that list's title. Any other count shows "N lists", and a null
            // lists value yields the text "null lists" because the count is null.
            return if (it.lists?.count() == 1) {
                it.lists[0].title
            } else {
                "${it.lists?.count()} lists"
            }
        }
    }
}
