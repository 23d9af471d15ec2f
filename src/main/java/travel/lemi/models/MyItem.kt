/*
 * Wraps a Post as a map cluster item, using the given position and the related card's name as
 * title.
 */
package travel.lemi.models

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

class MyItem(position: LatLng, val post: Post) : ClusterItem {
    private val mPosition: LatLng

    override fun getPosition(): LatLng {
        return mPosition
    }

    override fun getTitle(): String  {
        return post.relatedCard.name ?: ""
    }

    /**
     * Snippet is always empty, and a card without a name yields an empty title.
     */
    override fun getSnippet(): String {
        return ""
    }

    init {
        mPosition = position
    }
}
