/*
 * Shows a bottom sheet offering edit, delete and cancel, opened fully expanded once it appears.
 * newInstance stores the two callbacks on the fragment instance. Each tap waits 300 ms on a
 * Handler, dismisses the sheet, and for edit or delete then runs the matching callback. A shared
 * flag lets only the first edit or delete tap take effect.
 */
package travel.lemi.fragments

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import travel.lemi.R

class PostActionSheetFragment : BottomSheetDialogFragment() {
    /**
     * The callbacks belong to this sheet and default to no-ops, so a sheet the system recreates
     * without newInstance only dismisses.
     */
    private var mOnTapEdit : () -> Unit = {}
    private var mOnTapDelete : () -> Unit = {}
    /**
     * Set by the first edit or delete tap and never reset, so any later edit or delete tap on this
     * instance does nothing.
     */
    private var mActionPosted = false
    companion object {
        private const val TAG = "PostActionSheetFragment"
        /**
         * Both callbacks default to no-ops, so a caller can supply just one. The Bundle put into
         * arguments is empty.
         */
        fun newInstance(onTapEdit : () -> Unit = {}, onTapDelete : () -> Unit = {}) = PostActionSheetFragment().apply {
            arguments = Bundle().apply {}
            mOnTapEdit = onTapEdit
            mOnTapDelete = onTapDelete
        }
    }
    override fun getTheme(): Int = R.style.BottomSheetDialogTheme

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // Open the sheet fully expanded as soon as it is shown
        dialog.setOnShowListener { dialogInterface ->
            val bottomSheetDialog = dialogInterface as BottomSheetDialog
            val bottomSheet: FrameLayout? = bottomSheetDialog.findViewById(R.id.design_bottom_sheet)
            // The !! throws NullPointerException if the dialog has no design_bottom_sheet view.
            val bottomSheetBehaviour = BottomSheetBehavior.from(bottomSheet!!)
            bottomSheetBehaviour.state = BottomSheetBehavior.STATE_EXPANDED
        }
        return dialog
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val sheetView = inflater.inflate(R.layout.post_action_sheet, container, false)
        sheetView.findViewById<TextView>(R.id.tv_edit).setOnClickListener {
            if (mActionPosted) return@setOnClickListener
            mActionPosted = true
            // The delay runs on the Looper of the thread creating the Handler, here the main
            // thread. dismiss is called before the callback runs.
            Handler().postDelayed({
                dismiss()
                mOnTapEdit()
            }, 300)
        }
        sheetView.findViewById<TextView>(R.id.tv_delete).setOnClickListener {
            if (mActionPosted) return@setOnClickListener
            mActionPosted = true
            Handler().postDelayed({
                dismiss()
                mOnTapDelete()
            }, 300)
        }
        // Cancel neither checks nor sets mActionPosted. It only dismisses, after the same 300 ms
        // delay.
        sheetView.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            Handler().postDelayed({
                dismiss()
            }, 300)
        }
        return sheetView
    }
}
