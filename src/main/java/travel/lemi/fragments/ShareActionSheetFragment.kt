/*
 * Shows a bottom sheet of share actions that always opens fully expanded. Each button runs the
 * callback passed to newInstance and then closes the sheet. newInstance keeps the callbacks in
 * fields and puts the isUserProfile flag in the arguments Bundle. onCreateView reads that flag to
 * decide whether btn4 is shown.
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

class ShareActionSheetFragment : BottomSheetDialogFragment() {

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The cast holds because BottomSheetDialogFragment builds a BottomSheetDialog. The show
        // listener runs only once the dialog is on screen, when the sheet view exists to be looked
        // up.
        return (super.onCreateDialog(savedInstanceState) as BottomSheetDialog).apply {
            setOnShowListener { dialogInterface ->
                val bottomSheetDialog = dialogInterface as BottomSheetDialog
                // design_bottom_sheet is the Material container that holds the inflated layout.
                // Forcing STATE_EXPANDED keeps a tall sheet from first opening at its peek height.
                val sheet =
                    bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet)!!
                val bsb = BottomSheetBehavior.from(sheet)
                bsb.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    /**
     * Each sheet holds the callbacks of its own newInstance call, and isUserProfile in its
     * arguments. A sheet the system restored has no callbacks, so each is a no-op.
     */
    private val isUserProfile: Boolean get() = requireArguments().getBoolean(IS_USER_PROFILE)
    private var onCopyLink: () -> Unit = {}
    private var onShare: () -> Unit = {}
    private var onSendWhatsApp: () -> Unit = {}

    companion object {
        private const val IS_USER_PROFILE = "isUserProfile"
        fun newInstance(
            isUserProfile: Boolean = false,
            onCopyLink: () -> Unit = {},
            onShare: () -> Unit = {},
            onWhatsApp: () -> Unit = {}
        ): ShareActionSheetFragment =
            ShareActionSheetFragment().apply {
                this.onCopyLink = onCopyLink
                this.onShare = onShare
                this.onSendWhatsApp = onWhatsApp
                // isUserProfile reads this Bundle through requireArguments. So a sheet must get
                // its arguments, as newInstance does here, before onCreateView runs.
                arguments = Bundle().apply { putBoolean(IS_USER_PROFILE, isUserProfile) }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.share_action_sheet, container, false)
        val btn4 = view.findViewById<TextView>(R.id.btn4)
        // btn4 stays GONE unless the sheet was made with isUserProfile = true. Its click listener
        // below is still set, but a GONE view gets no clicks.
        btn4.visibility = if (isUserProfile) View.VISIBLE else View.GONE
        // Each listener runs its callback before dismiss(), so the callback executes while the
        // fragment is still attached.
        view.findViewById<TextView>(R.id.btn1).setOnClickListener {
            onCopyLink()
            dismiss()
        }
        view.findViewById<TextView>(R.id.btn2).setOnClickListener {
            onShare()
            dismiss()
        }
        view.findViewById<TextView>(R.id.btn4).setOnClickListener {
            onSendWhatsApp()
            dismiss()
        }
        return view
    }
}
