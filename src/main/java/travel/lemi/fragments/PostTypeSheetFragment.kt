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

/**
 * Bottom sheet offering three post types: wishlist, recommend and check-in. The genre passed to
 * newInstance decides which option gets the selected icon and bold label.
 */
class PostTypeSheetFragment : BottomSheetDialogFragment() {

    override fun getTheme() = R.style.BottomSheetDialogTheme

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // Forces the sheet fully open once it is shown, so all three options are visible without
        // dragging.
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
            // Runs 300 ms after the tap. The sheet is dismissed before the callback, and every
            // option behaves the same way.
            Handler().postDelayed({
                dismiss()
                mOnTapWishlist()
            }, 300)

        }

        recommend.setOnClickListener {
            Handler().postDelayed({
                dismiss()
                mOnTapRecommend()
            }, 300)
        }

        checkIn.setOnClickListener {
            Handler().postDelayed({
                dismiss()
                mOnTapCheckIn()
            }, 300)
        }

        // Both stay null when the fragment has no context; the labels then keep whatever typeface
        // they already had.
        val bold = context?.let { ResourcesCompat.getFont(it, R.font.gilroybold) }
        val medium = context?.let { ResourcesCompat.getFont(it, R.font.gilroymedium) }


        // WISHLIST highlights wishlist and MEMORY highlights check-in. Any other string, including
        // an unknown one, highlights recommend.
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
         * These live in the companion, so all instances share them and each newInstance call
         * overwrites the previous values. Reading one before newInstance has run throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var mOnTapWishlist: () -> Unit
        private lateinit var mOnTapRecommend: () -> Unit
        private lateinit var mOnTapCheckIn: () -> Unit
        private lateinit var mPostGenre: String
        /**
         * Must run before the fragment's view is created, because onCreateView reads mPostGenre. A
         * callback that is not passed defaults to a no-op.
         */
        fun newInstance(
            postGenre: String,
            onTapWishlist: () -> Unit = {},
            onTapRecommend: () -> Unit = {},
            onTapCheckIn: () -> Unit = {}
        ): PostTypeSheetFragment {
            mOnTapWishlist = onTapWishlist
            mOnTapRecommend = onTapRecommend
            mOnTapCheckIn = onTapCheckIn
            mPostGenre = postGenre
            return PostTypeSheetFragment()
        }
    }

}
