/*
 * Pages through a list of pictures in a ViewPager, inflating one carousel view per page.
 * instantiateItem builds a page, adds it to the pager's container and returns the view itself as
 * the page key. isViewFromObject matches that key by identity, and destroyItem removes the same
 * view. A picture is loaded only when both its width and height are known; the dimension setting
 * switches centre cropping, withCredit shows a credit line, and an optional callback receives the
 * page index and image view on tap.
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

class ProductsViewPagerAdapter(
        val context: Context?,
        private val mObjects: List<Picture>,
        private val onImageClick: ((Int, ImageView) -> Unit)? = null,
        private val dimension: String = "default",
        private val withCredit: Boolean = false,
) :

        PagerAdapter() {
    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        // A null context fails when a page is created, not when the adapter is constructed.
        val context = context ?: throw RuntimeException("Unexpected null context")
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val layout = inflater.inflate(R.layout.carousel_item, null)
        collection.addView(layout, 0)
        val picture = mObjects[position]
        val width = picture.width
        val height = picture.height
        // Without both dimensions nothing is loaded, and the image view stays as inflated.
        if (width != null && height != null) {
            // Any dimension value other than "default" turns on centre cropping.
            Temple.loadPicture(
                    context,
                    layout.findViewById(R.id.imageView),
                    picture,
                    width,
                    height,
                    0,
                    ContextCompat.getDrawable(context, R.drawable.placeholder),
                    centerCrop = dimension != "default",
                    backgroundColor = ContextCompat.getColor(context, R.color.space1000))
        }
        // With credit off the text is set to empty, so the credit line stays blank.
        layout.findViewById<TextView>(R.id.tv_photo_credit).text = if (withCredit) context?.getString(R.string.courtesy_of, picture.credit) else ""
        if (onImageClick != null) {
            layout.setOnClickListener {
                // position is captured per page, so each page reports its own index.
                val integer = position
                onImageClick.invoke(integer, layout.findViewById<ImageView>(R.id.imageView))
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

    override fun isViewFromObject(arg0: View, arg1: Any): Boolean {
        // Identity works because instantiateItem returns the layout view itself as the page
        // object.
        return arg0 === arg1
    }
}
