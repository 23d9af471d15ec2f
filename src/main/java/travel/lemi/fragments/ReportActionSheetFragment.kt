/*
 * A bottom sheet that offers report choices (inaccurate, inappropriate, spam) and a hide-feed-item
 * action. The tap callbacks are kept in companion-level static fields set by newInstance rather
 * than in the arguments bundle, so every instance shares them and the latest newInstance call
 * replaces them. mOwner records which fragment the callbacks belong to. onDestroy clears them only
 * when that owner is destroyed outside a configuration change, and a recreated instance claims
 * ownership in onCreate. Each report row is shown only when its callback is set, and every tap
 * runs the callback and then dismisses the sheet.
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
import travel.lemi.api.Auth
import travel.lemi.models.User

class ReportActionSheetFragment : BottomSheetDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The cast depends on BottomSheetDialogFragment creating a BottomSheetDialog.
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog

        // Expand the BottomSheet
        dialog.setOnShowListener { d ->
            val bottomSheetDialog = d as BottomSheetDialog
            // The !! throws if the dialog has no design_bottom_sheet view when it is shown.
            val bottomSheetInternal = bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet)!!
            // Setting the state after show makes the sheet open at full height instead of its peek
            // height.
            BottomSheetBehavior.from(bottomSheetInternal).state = BottomSheetBehavior.STATE_EXPANDED
        }

        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An instance restored from saved state takes ownership, so that its own later onDestroy
        // clears the shared callbacks.
        if (savedInstanceState != null) mOwner = this
    }

    override fun onDestroy() {
        super.onDestroy()
        // The identity check stops an old instance from wiping callbacks that a newer newInstance
        // has set, and skipping configuration changes keeps them for the recreated fragment.
        if (mOwner === this && activity?.isChangingConfigurations != true) {
            mOnTapSpam = null
            mOnTapInappropriate = null
            mOnTapInaccurate = null
            mOnTapHideFeedItem = null
            mOwner = null
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.report_action_sheet, container, false)

        // keep views hidden until they have a callback
        view.findViewById<TextView>(R.id.tv_report_inaccurate).visibility =
            if (mOnTapInaccurate == null) View.GONE else View.VISIBLE
        view.findViewById<TextView>(R.id.tv_report_inappropriate).visibility =
            if (mOnTapInappropriate == null) View.GONE else View.VISIBLE
        view.findViewById<TextView>(R.id.tv_report_spam).visibility =
            if (mOnTapSpam == null) View.GONE else View.VISIBLE

        // only let admins hide feed items
        val me = Auth.user(context)
        // With no signed-in user, the hide row keeps its layout visibility; for a signed-in user,
        // the row's visibility follows only isAdmin, even if mOnTapHideFeedItem is null.
        if (me != null) {
            view.findViewById<TextView>(R.id.tv_hide_feed_item).visibility =
                if (me.isAdmin()) View.VISIBLE else View.GONE
        }

        // The tap still dismisses the sheet when the callback has been cleared to null.
        view.findViewById<TextView>(R.id.tv_report_inappropriate).setOnClickListener {
            mOnTapInappropriate?.invoke()
            dismiss()
        }
        view.findViewById<TextView>(R.id.tv_report_spam).setOnClickListener {
            mOnTapSpam?.invoke()
            dismiss()
        }
        view.findViewById<TextView>(R.id.tv_report_inaccurate).setOnClickListener {
            mOnTapInaccurate?.invoke()
            dismiss()
        }

        view.findViewById<TextView>(R.id.tv_hide_feed_item).setOnClickListener {
            mOnTapHideFeedItem?.invoke()
            dismiss()
        }

        return view
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }

    companion object {
        private const val TAG = "ReportActionSheetFragment"

        private var mOnTapSpam: (() -> Unit)? = null
        private var mOnTapInappropriate: (() -> Unit)? = null
        private var mOnTapInaccurate: (() -> Unit)? = null
        private var mOnTapHideFeedItem: (() -> Unit)? = null
        private var mOwner: ReportActionSheetFragment? = null

        fun newInstance(
            onTapSpam: (() -> Unit)? = null,
            onTapInappropriate: (() -> Unit)? = null,
            onTapInaccurate: (() -> Unit)? = null,
            onTapHideFeedItem: (() -> Unit)? = null
        ): ReportActionSheetFragment {
            val frag = ReportActionSheetFragment()
            // The arguments bundle stays empty because the lambdas live only in the static fields;
            // if those fields are null, the report rows are hidden.
            frag.arguments = Bundle()
            mOnTapSpam = onTapSpam
            mOnTapInappropriate = onTapInappropriate
            mOnTapInaccurate = onTapInaccurate
            mOnTapHideFeedItem = onTapHideFeedItem
            // Recording the owner here lets onDestroy tell this instance's callbacks apart from
            // ones set later.
            mOwner = frag
            return frag
        }
    }

}
