/*
 * Shows a bottom sheet of post actions (edit, save, admin post and cancel) that opens fully
 * expanded. newInstance stores in the arguments whether the post is the user's own and keeps the
 * three callbacks on the instance. onCreateView hides the edit row unless that flag is set, and
 * hides the admin row unless the current user is an admin. Every row waits 300 ms, dismisses the
 * sheet, then runs its callback; cancel has no callback.
 */
package travel.lemi.fragments

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import travel.lemi.R
import travel.lemi.api.Auth
import travel.lemi.models.User

class PostMoreActionSheetFragment : BottomSheetDialogFragment() {

    /**
     * Each sheet holds the callbacks of its own newInstance call, and isPostMe in its arguments. A
     * sheet the system restored has no callbacks, so each does nothing, as do the default ones.
     */
    private var mOnTapEdit: () -> Unit = {}
    private var mOnTapSave: () -> Unit = {}
    private var mOnTapAdminPost: () -> Unit = {}
    /**
     * requireArguments throws when the sheet was created without arguments, so instances are
     * expected to come from newInstance.
     */
    private val isPostMe get() = requireArguments().getBoolean(IS_POST_ME)

    companion object {
        private const val TAG = "PostMoreActionSheetFragment"
        private const val IS_POST_ME = "isPostMe"


        fun newInstance(
                isMe: Boolean,
                onTapEdit: () -> Unit = {},
                onTapSave: () -> Unit = {},
                onTapAdminPost: () -> Unit = {}
        ) =
                PostMoreActionSheetFragment().apply {
                    arguments = Bundle().apply {
                        putBoolean(IS_POST_ME, isMe)
                    }

                    mOnTapEdit = onTapEdit
                    mOnTapSave = onTapSave
                    mOnTapAdminPost = onTapAdminPost
                }
    }

    override fun getTheme(): Int = R.style.BottomSheetDialogTheme

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog

        // Expanding in the show listener, after the dialog's views exist, makes the sheet open at
        // full height rather than at its peek height; the !! throws if the design_bottom_sheet
        // view is missing.
        dialog.setOnShowListener { it ->
            val d = it as BottomSheetDialog
            val bottomSheet = d.findViewById<View>(R.id.design_bottom_sheet)!!
            BottomSheetBehavior.from(bottomSheet).state = BottomSheetBehavior.STATE_EXPANDED
        }

        return dialog
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.post_more_action_sheet, container, false)
        // A null user hides the admin row, just as a non-admin user does.
        val user: User? = Auth.user(context)

        view.findViewById<TextView>(R.id.tv_adminPost).visibility =
                if (user != null && user.isAdmin()) View.VISIBLE else View.GONE
        view.findViewById<TextView>(R.id.tv_edit).visibility =
                if (isPostMe) View.VISIBLE else View.GONE

        //EDIT
        view.findViewById<TextView>(R.id.tv_edit).setOnClickListener {
            // The no-argument Handler uses the looper of the thread it is created on, which is the
            // main thread inside a click listener, so the delayed work runs there. dismiss comes
            // before the callback, so the sheet is already closing when the callback runs.
            val handler = Handler()
            handler.postDelayed({
                dismiss()
                mOnTapEdit()
            }, 300)

        }

        //ADMIN POST
        view.findViewById<TextView>(R.id.tv_adminPost).setOnClickListener {
            val handler = Handler()
            handler.postDelayed({
                dismiss()
                mOnTapAdminPost()
            }, 300)

        }

        //SAVE
        view.findViewById<TextView>(R.id.tv_save).setOnClickListener {
            val handler = Handler()
            handler.postDelayed({
                dismiss()
                mOnTapSave()
            }, 300)

        }

        //CANCEL
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            val handler = Handler()
            handler.postDelayed({
                // Cancel only closes the sheet, after the same 300 ms delay as the other rows.
                dismiss()
            }, 300)
        }

        return view
    }
}
