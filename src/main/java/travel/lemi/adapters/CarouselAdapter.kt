/*
 * Supplies ViewPager pages from a list of Picture objects, with one inflated carousel_item view
 * per page. instantiateItem builds the view, attaches it and returns it as the page key.
 * isViewFromObject matches pages by identity and destroyItem detaches them, so no separate key
 * object is kept. Each image is loaded through Temple.loadPicture, and a page can also show a
 * credit line and report clicks.
 */
package travel.lemi.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter

import travel.lemi.R
import travel.lemi.models.Picture
import travel.lemi.util.Temple

class CarouselAdapter(
    val context: Context?,
    private val mObjects: List<Picture>,
    private val onImageClick: ((Int, ImageView) -> Unit)? = null,
    private val dimension: String = "default",
    private val withCredit: Boolean = false
) : PagerAdapter() {



    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        // The constructor accepts a nullable context, but pages cannot be built without one, so a
        // null context throws a RuntimeException here.
        val context = context ?: throw RuntimeException("Unexpected null context")
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val layout = inflater.inflate(R.layout.carousel_item, null) as View
        collection.addView(layout, 0)
        val pictureInfo = mObjects[position]
        // Any dimension other than the exact string "default" turns centerCrop off in the load
        // call below.
        val doStyle = (dimension != "default")
        val imageView: ImageView = layout.findViewById(R.id.imageView)
        // the argument after the height is left at its default
        Temple.loadPicture(
            context,
            imageView,
            pictureInfo,
            1080,
            810,
            placeholder = ContextCompat.getDrawable(context, R.drawable.placeholder),
            centerCrop = !doStyle,
            backgroundColor = ContextCompat.getColor(context, R.color.space1000)
        )
        val tvCredit = layout.findViewById<TextView>(R.id.tv_photo_credit)
        // The text is set on every page, to an empty string when credits are off, so
        // pictureInfo.credit is shown only when withCredit is true.
        tvCredit.text = if (withCredit) context.getString(R.string.courtesy_of, pictureInfo.credit) else ""
        if (onImageClick != null) {
            layout.setOnClickListener {
                val imageView = layout.findViewById<ImageView>(R.id.imageView)
             // Reports the position captured when the page was built, together with that page's
             // image view.
             onImageClick.invoke(position, imageView)
            }
        }
        return layout
    }



    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }

    override fun getCount(): Int {
        return mObjects.size
    }

    override fun isViewFromObject(view: View, _object: Any): Boolean {
        return view === _object
    }
}
