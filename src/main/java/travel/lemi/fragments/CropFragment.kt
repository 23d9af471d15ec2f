/*
 * Shows the bitmap held in an activity-scoped CropViewModel in a crop view. The options menu lets
 * the user rotate, reset or cycle the crop shape, and saving hands the cropped bitmap back to the
 * same view model and navigates up. The width and height navigation arguments decide whether the
 * aspect ratio is fixed. When either is zero, onCreateView picks an orientation from the bitmap's
 * shape, and the menu then cycles through orientations. onCreateView must run before the menu is
 * built, because the menu reads the state it sets.
 */
package travel.lemi.fragments

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.theartofdev.edmodo.cropper.CropImageView
import travel.lemi.R
import travel.lemi.viewmodels.CropViewModel

class CropFragment : Fragment() {

    companion object {
        private const val FRAGMENT_DIALOG = "dialog_alert"
        private const val DONT_SHOW_AGAIN_KEY = "portrait_dont_show_agin"
    }
    private lateinit var viewOfLayout: View
    /**
     * True only when both the width and height arguments are nonzero, and in that case the
     * orientation menu item is hidden.
     */
    private var hasFixedAspectRatio: Boolean = true
    /**
     * Both orientation fields are set only on the free-ratio path in onCreateView, so reading
     * either lateinit field before that throws.
     */
    private lateinit var currentOrientation: Orientation
    private lateinit var nextOrientation: Orientation

    /**
     * Scoped to the activity, so the screen that opened this fragment shares the same original and
     * cropped bitmaps.
     */
    private val cropViewModel: CropViewModel by lazy {
        ViewModelProvider(requireActivity()).get(CropViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setHasOptionsMenu(true)
        
        // A missing arguments bundle is replaced by an empty one, which makes fromBundle throw for
        // the missing width key.
        val args = arguments ?: Bundle()
        val width = CropFragmentArgs.fromBundle(args).width
        val height = CropFragmentArgs.fromBundle(args).height
        // Example: width 4 and height 3 give a fixed 4:3 crop, while width 0 with any height gives
        // a free, cyclable orientation.
        hasFixedAspectRatio = width != 0 && height != 0

        viewOfLayout = inflater.inflate(R.layout.fragment_crop, container, false)
        // The view model must already hold a Bitmap here, because the cast fails on null.
        val bm = cropViewModel.original.value as Bitmap
        val h = bm.height
        val w = bm.width
        // The crop frame is always locked to some ratio, and only which ratio varies.
        viewOfLayout.findViewById<CropImageView>(R.id.cropImageView).setFixedAspectRatio(true)
        viewOfLayout.findViewById<CropImageView>(R.id.cropImageView).setImageBitmap(bm)

        if (hasFixedAspectRatio) {
            viewOfLayout.findViewById<CropImageView>(R.id.cropImageView).setAspectRatio(width, height)
        } else {
            // Example: an 800×600 bitmap has w greater than h, so it starts as LANDSCAPE and the
            // menu offers PORTRAIT next.
            currentOrientation = when {
                h == w -> Orientation.SQUARE
                w < h -> Orientation.PORTRAIT
                else -> Orientation.LANDSCAPE
            }
            nextOrientation = getNextOrientation(currentOrientation)

            viewOfLayout.findViewById<CropImageView>(R.id.cropImageView).setAspectRatio(currentOrientation.width, currentOrientation.height)
        }

        return viewOfLayout
    }

    private fun shouldShow(): Boolean {
        return false
    }

    /**
     * Cycles PORTRAIT to SQUARE to LANDSCAPE and back to PORTRAIT.
     */
    private fun getNextOrientation(orient: Orientation): Orientation = when(orient) {
        Orientation.PORTRAIT -> Orientation.SQUARE
        Orientation.LANDSCAPE -> Orientation.PORTRAIT
        else -> Orientation.LANDSCAPE
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.edit_image, menu)
        val orientation = menu.findItem(R.id.orientation)
        if (hasFixedAspectRatio) {
            orientation.isVisible = false
        } else {
            // The menu item shows the orientation a tap will switch to, not the current one.
            orientation.icon = context?.getDrawable(nextOrientation.icon)
            orientation.title = nextOrientation.title
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            R.id.rotate_right -> {
                viewOfLayout.findViewById<CropImageView>(R.id.cropImageView).rotateImage(90)
            }
            R.id.reset -> {
                viewOfLayout.findViewById<CropImageView>(R.id.cropImageView).resetCropRect()
            }
            R.id.orientation -> {
                // Applies the offered orientation, then advances both fields and refreshes the
                // item so it names the following step in the cycle.
                viewOfLayout.findViewById<CropImageView>(R.id.cropImageView).setAspectRatio(nextOrientation.width, nextOrientation.height)
                currentOrientation = nextOrientation
                nextOrientation = getNextOrientation(currentOrientation)
                item.title = nextOrientation.title
                item.icon = context?.getDrawable(nextOrientation.icon)
            }
            R.id.save -> {
                // The listener is registered before the async crop starts so the result reaches
                // it, and a null result or null bitmap leaves the user on this screen.
                viewOfLayout.findViewById<CropImageView>(R.id.cropImageView).setOnCropImageCompleteListener { _, result ->
                    if (result != null && result.bitmap != null) {
                        val bitmap = result.bitmap
                        cropViewModel.selectCropped(bitmap)
                        findNavController().navigateUp()
                    }
                }
                viewOfLayout.findViewById<CropImageView>(R.id.cropImageView).getCroppedImageAsync()
            }
        }
        return super.onOptionsItemSelected(item)
    }

}
