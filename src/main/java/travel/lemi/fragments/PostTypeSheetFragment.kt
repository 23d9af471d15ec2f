/*
 * Shows a bottom sheet with three post types (wishlist, recommend and check-in), highlights the
 * genre held in its arguments, and runs the matching callback when an option is tapped.
 * newInstance must build the sheet, because it stores the genre under POST_GENRE and puts the
 * callbacks in plain fields. onCreateDialog makes the sheet open fully expanded, and onCreateView
 * wires the taps and styles the selected option. Each tap waits 300 ms, dismisses the sheet and
 * then calls its callback.
 */
package travel.lemi.fragments

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import travel.lemi.R
import travel.lemi.models.Genre

class PostTypeSheetFragment : BottomSheetDialogFragment() {

    override fun getTheme() = R.style.BottomSheetDialogTheme

    /**
     * Each sheet keeps its own genre in its arguments, so a sheet the system restores shows it
     * too. The callbacks are set by newInstance; a restored sheet has none, and its options only
     * close it.
     */
    private val mPostGenre: String get() = requireArguments().getString(POST_GENRE)!!
    private var mOnTapWishlist: (() -> Unit)? = null
    private var mOnTapRecommend: (() -> Unit)? = null
    private var mOnTapCheckIn: (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // The sheet view only exists once the dialog shows, so expansion is set here; without it
        // the sheet opens at the collapsed peek height.
        dialog.setOnShowListener { dialogInterface ->
            val bottomSheetDialog = dialogInterface as BottomSheetDialog
            val bottomSheet =
                bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet)!!
            BottomSheetBehavior.from<View>(bottomSheet).state =
                BottomSheetBehavior.STATE_EXPANDED
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val rootView = inflater.inflate(R.layout.post_type_sheet, container, false)
        val wishlist = rootView.findViewById<LinearLayout>(R.id.ll_addWishlist)
        val recommend = rootView.findViewById<LinearLayout>(R.id.ll_recommend)
        val checkIn = rootView.findViewById<LinearLayout>(R.id.ll_CheckIn)

        wishlist.setOnClickListener {
            // The no-argument Handler binds to the current thread's looper, here the main thread,
            // so dismiss and the callback run on the UI thread 300 ms after the tap; the callback
            // runs after dismiss has been called.
            Handler().postDelayed({
                dismiss()
                mOnTapWishlist?.invoke()
            }, 300)

        }

        recommend.setOnClickListener {
            Handler().postDelayed({
                dismiss()
                mOnTapRecommend?.invoke()
            }, 300)
        }

        checkIn.setOnClickListener {
            Handler().postDelayed({
                dismiss()
                mOnTapCheckIn?.invoke()
            }, 300)
        }

        // Context is attached during onCreateView, so these are normally non-null; a null typeface
        // makes the TextView use its default font.
        val bold = context?.let { ResourcesCompat.getFont(it, R.font.gilroybold) }
        val medium = context?.let { ResourcesCompat.getFont(it, R.font.gilroymedium) }


        // Only the chosen option gets its selected icon; the others keep the layout's default
        // icon. For example, Genre.MEMORY.value highlights check-in, and any value other than the
        // wishlist or memory value, including an unknown string, highlights recommend.
        when (mPostGenre) {
            Genre.WISHLIST.value -> {
                rootView.findViewById<ImageView>(R.id.img_wishlist)
                    .setImageResource(R.drawable.ic_wishlist_select)
                rootView.findViewById<TextView>(R.id.tv_wishlist).typeface = bold
                rootView.findViewById<TextView>(R.id.tv_recommend).typeface = medium
                rootView.findViewById<TextView>(R.id.tv_CheckIn).typeface = medium
            }
            Genre.MEMORY.value -> {
                rootView.findViewById<ImageView>(R.id.img_CheckIn)
                    .setImageResource(R.drawable.ic_check_in_post_select)
                rootView.findViewById<TextView>(R.id.tv_wishlist).typeface = medium
                rootView.findViewById<TextView>(R.id.tv_recommend).typeface = medium
                rootView.findViewById<TextView>(R.id.tv_CheckIn).typeface = bold
            }
            else -> {
                rootView.findViewById<ImageView>(R.id.img_recommend)
                    .setImageResource(R.drawable.ic_recommend_select)
                rootView.findViewById<TextView>(R.id.tv_wishlist).typeface = medium
                rootView.findViewById<TextView>(R.id.tv_CheckIn).typeface = medium
                rootView.findViewById<TextView>(R.id.tv_recommend).typeface = bold
            }
        }
        return rootView
    }

    companion object {
        private const val TAG = "PostTypeSheetFragment"
        /**
         * newInstance writes this key and mPostGenre reads it, so a sheet built without
         * newInstance throws on the !! in that getter.
         */
        private const val POST_GENRE = "postGenre"
        /**
         * A callback that is not passed defaults to a no-op.
         */
        fun newInstance(
            postGenre: String,
            onTapWishlist: () -> Unit = {},
            onTapRecommend: () -> Unit = {},
            onTapCheckIn: () -> Unit = {}
        ): PostTypeSheetFragment {
            val fragment = PostTypeSheetFragment()
            fragment.mOnTapWishlist = onTapWishlist
            fragment.mOnTapRecommend = onTapRecommend
            fragment.mOnTapCheckIn = onTapCheckIn
            // Unlike the callbacks, these arguments are saved with the fragment and come back when
            // the system recreates it.
            fragment.arguments = Bundle().apply { putString(POST_GENRE, postGenre) }
            return fragment
        }
    }

}
