/*
 * Bottom sheet with three buttons (btn1, btn2, btn3). Each button runs a callback shared through
 * the companion and then dismisses the sheet. newInstance stores those callbacks, makes the new
 * fragment the owner and passes the two flags as arguments. onCreate reads the flags back into the
 * instance fields. onCreateView uses them to decide whether btn2 shows its hint toast and whether
 * btn3 is shown. onDestroy resets the callbacks only for the owning instance outside a
 * configuration change, so a sheet recreated by the system still triggers them.
 */
package travel.lemi.fragments

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import travel.lemi.R

class PhotosActionSheetFragment : BottomSheetDialogFragment() {

    private var enableLemi: Boolean = true
    private var showToast: Boolean = true

    override fun onCreateDialog (savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog (savedInstanceState) as BottomSheetDialog
        // Expansion is applied in the show listener, where the design_bottom_sheet view is looked
        // up; the !! throws if that view is missing.
        dialog.setOnShowListener { d ->
            val bottomSheet = (d as BottomSheetDialog).findViewById<View>(R.id.design_bottom_sheet)
            BottomSheetBehavior.from(bottomSheet!!).state = BottomSheetBehavior.STATE_EXPANDED
        }
        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If arguments are absent, both fields keep their default of true; newInstance always sets
        // both keys.
        arguments?.let {
            enableLemi = it.getBoolean(ARG_ENABLE_LEMI)
            showToast = it.getBoolean(ARG_SHOW_TOAST)
        }
        // A recreated instance claims ownership so that its own onDestroy can later clear the
        // shared callbacks.
        if (savedInstanceState != null) owner = this
    }

    override fun onDestroy() {
        super.onDestroy()
        // An older sheet destroyed after a newer newInstance call is no longer the owner, so it
        // leaves the newer callbacks intact; during a configuration change the callbacks are kept
        // for the recreated sheet.
        if (owner === this && activity?.isChangingConfigurations != true) {
            onTapCamera = {}
            onTapBrowsePhotos = {}
            onTapLemi = {}
            owner = null
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.photos_action_sheet, container, false)

        view.findViewById<TextView>(R.id.btn1).setOnClickListener {
            onTapCamera()

            dismiss()
        }
        view.findViewById<TextView>(R.id.btn2).setOnClickListener {
            if (showToast) {
                Toast.makeText(context, "To select multiple photos, long press on a photo", Toast.LENGTH_SHORT).show()
            }

            onTapBrowsePhotos()

            dismiss()
        }
        view.findViewById<TextView>(R.id.btn3).setOnClickListener {
            onTapLemi()

            dismiss()
        }

        val btn3 = view.findViewById<TextView>(R.id.btn3)
        btn3.visibility = if (!enableLemi) View.GONE else View.VISIBLE

        return view
    }

    override fun getTheme(): Int = R.style.BottomSheetDialogTheme

    companion object {
        /**
         * Held in the companion, so every instance shares the callbacks from the last newInstance
         * call. They do nothing until newInstance sets them and again once the sheet is destroyed.
         */
        private var onTapCamera: () -> Unit = {}
        private var onTapBrowsePhotos: () -> Unit = {}
        private var onTapLemi: () -> Unit = {}
        private var owner: PhotosActionSheetFragment? = null
        private const val ARG_ENABLE_LEMI = "ARG_ENABLE_LEMI"
        private const val ARG_SHOW_TOAST = "ARG_SHOW_TOAST"

        fun newInstance(onTapCamera: () -> Unit = {},
                        onTapBrowsePhotos: () -> Unit = {},
                        onTapLemi: () -> Unit = {},
                        enableLemi: Boolean = true,
                        showToast: Boolean = true) =
            PhotosActionSheetFragment().apply {
                Companion.onTapCamera = onTapCamera
                Companion.onTapBrowsePhotos = onTapBrowsePhotos
                Companion.onTapLemi = onTapLemi
                // Ownership lets only this latest sheet reset the callbacks in onDestroy.
                owner = this

                arguments = Bundle().apply {
                    putBoolean(ARG_ENABLE_LEMI, enableLemi)
                    putBoolean(ARG_SHOW_TOAST, showToast)
                }
            }
    }
}
