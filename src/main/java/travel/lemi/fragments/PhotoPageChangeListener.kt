/*
 * Keeps the photo counter text in step with the pager. Only page selection is handled; both scroll
 * callbacks are left empty.
 */
package travel.lemi.fragments

import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import travel.lemi.R
import travel.lemi.models.Picture

class PhotoPageChangeListener(
    private val view: View,
    private val fragment: PostFragment,
    private val photos: List<Picture>
) :
    ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    override fun onPageSelected(position: Int) {
        Log.e("position", "" + position)
        val text: TextView = view.findViewById(R.id.tvTotalSize)
        // Position is zero-based, so it is shifted by one. Selecting the third of five photos
        // passes "3" and "5" to the totalSize format.
        text.text =
            fragment.getString(R.string.totalSize, (position + 1).toString(), photos.size.toString())
    }

}
