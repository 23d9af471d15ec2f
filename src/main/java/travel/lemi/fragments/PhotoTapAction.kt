/*
 * Handles a photo tap by passing the tapped position and the whole photo list to onTapPhotos. The
 * tapped ImageView is ignored.
 */
package travel.lemi.fragments

import android.widget.ImageView
import travel.lemi.models.Picture

private class PhotoTapAction(
    private val fragment: PostFragment,
    private val photos: List<Picture>
) :
    (Int, ImageView) -> Unit {
    override fun invoke(position: Int, image: ImageView) {
        fragment.onTapPhotos(position, photos)
    }
}
