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

class EditedAddressSheetFragment : BottomSheetDialogFragment() {

    /**
     * Every instance reads these shared fields, so the most recent newInstance call decides the
     * text and callbacks of any sheet. newInstance must run before the view is created, or reading
     * a lateinit field throws UninitializedPropertyAccessException.
     */
    companion object {
        private lateinit var newAddress: String
        private lateinit var oldAddress: String
        private lateinit var onDetectedAddress: () -> Unit
        private lateinit var onExistingAddress: () -> Unit
        fun newInstance(newAddress: String, oldAddress: String, onDetectedAddressLink: () -> Unit  = {}, onExistingAddress: () -> Unit   = {} ): EditedAddressSheetFragment{
            EditedAddressSheetFragment.newAddress = newAddress
            EditedAddressSheetFragment.oldAddress = oldAddress
            EditedAddressSheetFragment.onDetectedAddress = onDetectedAddressLink
            EditedAddressSheetFragment.onExistingAddress = onExistingAddress
            return EditedAddressSheetFragment()
        }
    }



    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // The sheet view only exists once the dialog is shown. Forcing STATE_EXPANDED opens the
        // whole sheet instead of stopping at peek height.
        dialog.setOnShowListener { dialog ->
            val bottomSheet = (dialog as BottomSheetDialog).findViewById<View>(R.id.design_bottom_sheet)
            val behavior = BottomSheetBehavior.from<View>(bottomSheet!!)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.edited_address_sheet, container, false)
        // Both choices run their callback and then close the sheet. Both callbacks default to
        // no-ops.
        view.findViewById<TextView>(R.id.tv_detectedAddress).setOnClickListener {
            onDetectedAddress()
            dismiss()
        }
        view.findViewById<TextView>(R.id.tv_existingAddress).setOnClickListener {
            onExistingAddress()
            dismiss()
        }
        view.findViewById<TextView>(R.id.tv_detectedAddress).text =  getString(R.string.detected, newAddress)
        view.findViewById<TextView>(R.id.tv_existingAddress).text =  getString(R.string.existing, oldAddress)


        return view
    }

    override fun getTheme(): Int = R.style.BottomSheetDialogTheme

}
