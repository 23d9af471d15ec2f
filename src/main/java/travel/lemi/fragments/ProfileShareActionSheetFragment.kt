/*
 * Shows a bottom sheet of share actions that always opens fully expanded; each of its four buttons
 * runs the matching callback given to newInstance and then dismisses the sheet. newInstance stores
 * the callbacks on the new instance before it is shown, onCreateDialog forces the expanded state
 * whenever the dialog appears, and onCreateView binds the buttons to the stored callbacks.
 */
package travel.lemi.fragments

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import travel.lemi.R

class ProfileShareActionSheetFragment:  BottomSheetDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // The state is set in the show listener, so every time the dialog is shown the sheet opens
        // fully expanded rather than at its collapsed peek height.
        dialog.setOnShowListener { dialogInterface ->
            val bottomSheetDialog = dialogInterface as BottomSheetDialog

            val bottomSheet = bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet)

            // The double-bang throws if the dialog has no view with the design_bottom_sheet id.
            val behavior = BottomSheetBehavior.from(bottomSheet!!)

            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
        return dialog
    }
    /**
     * Each sheet holds the callbacks of its own newInstance call. A sheet the system restored has
     * none, so each is a no-op.
     */
    private var onCopyLink: () -> Unit = {}
    private var onMyqrcode: () -> Unit = {}
    private var onShare: () -> Unit = {}
    private var onSendWhatsApp: () -> Unit = {}

    companion object {

        /**
         * Every callback defaults to a no-op, so callers pass only the actions they need; the
         * onWhatsApp argument is stored as onSendWhatsApp.
         */
        fun newInstance(onCopyLink: () -> Unit = {}, onMyqrcode: () -> Unit = {}, onShare: () -> Unit = {}, onWhatsApp: () -> Unit = {}): ProfileShareActionSheetFragment {
            val f = ProfileShareActionSheetFragment()
            f.onCopyLink = onCopyLink
            f.onMyqrcode = onMyqrcode
            f.onShare = onShare
            f.onSendWhatsApp = onWhatsApp

            // An empty arguments bundle is attached; none of the callbacks are put into it.
            f.arguments = Bundle()
            return f
        }
    }
    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.profile_share_action_sheet, container, false)

        val btn1 = v.findViewById<TextView>(R.id.btn1)
        // The callback runs before dismiss, so it executes while the sheet is still attached.
        btn1.setOnClickListener {
            onCopyLink()
            dismiss()
        }
        val btnMyqrcode = v.findViewById<TextView>(R.id.btnMyqrcode)
        btnMyqrcode.setOnClickListener {
            onMyqrcode()
            dismiss()
        }

        val btn2 = v.findViewById<TextView>(R.id.btn2)
        btn2.setOnClickListener {
            onShare()
            dismiss()
        }

        val btn4 = v.findViewById<TextView>(R.id.btn4)
        btn4.setOnClickListener {
            onSendWhatsApp()
            dismiss()
        }
        return v
    }


}
