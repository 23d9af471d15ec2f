// Stand-in for in.myinnos.alphabetsindexfastscrollrecycler (alphabet index fast-scroll RecyclerView), which is
// not served here: a plain RecyclerView that keeps the index-bar settings the app makes and draws no index bar.
package `in`.myinnos.alphabetsindexfastscrollrecycler

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

class IndexFastScrollRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {

    var indexBarColorSetting = 0
        private set
    var indexBarTextColorSetting = 0
        private set
    var indexBarTransparentSetting = 0f
        private set
    var indexBarMarginSetting = 0f
        private set
    var indexBarStrokeColorSetting: String? = null
        private set
    var indexBarCornerRadiusSetting = 0
        private set
    /** Test hook: false after setIndexBarVisibility(false). */
    var indexBarShown = true
        private set

    fun setIndexBarColor(color: Int) {
        indexBarColorSetting = color
    }

    fun setIndexBarTextColor(color: Int) {
        indexBarTextColorSetting = color
    }

    fun setIndexBarTransparentValue(value: Float) {
        indexBarTransparentSetting = value
    }

    fun setIndexbarMargin(margin: Float) {
        indexBarMarginSetting = margin
    }

    fun setIndexBarStrokeColor(color: String) {
        indexBarStrokeColorSetting = color
    }

    fun setIndexBarCornerRadius(radius: Int) {
        indexBarCornerRadiusSetting = radius
    }

    fun setIndexBarVisibility(shown: Boolean) {
        indexBarShown = shown
    }
}
