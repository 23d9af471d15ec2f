/*
 * Shows a bottom sheet that asks the user to choose between a detected new address and an existing
 * old address. newInstance puts both addresses in the arguments bundle and attaches the two
 * callbacks. onCreateView fills the two labels from those arguments and makes each label run its
 * callback and then dismiss the sheet. onCreateDialog makes the sheet open fully expanded.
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

class EditedAddressSheetFragment : BottomSheetDialogFragment() {

    /**
     * Each sheet keeps its own addresses in its arguments, so a sheet the system restores shows
     * them too. The callbacks are set by newInstance; a restored sheet has none, and its choices
     * only close it.
     */
    private val newAddress: String get() = requireArguments().getString(NEW_ADDRESS)!!
    private val oldAddress: String get() = requireArguments().getString(OLD_ADDRESS)!!
    private var onDetectedAddress: (() -> Unit)? = null
    private var onExistingAddress: (() -> Unit)? = null

    companion object {
        private const val NEW_ADDRESS = "newAddress"
        private const val OLD_ADDRESS = "oldAddress"
        /**
         * Both addresses must be non-null strings in the bundle, because the getters read them
         * with !!. The callbacks default to empty lambdas, so a caller that passes only the
         * addresses gets a sheet whose choices just close it.
         */
        fun newInstance(newAddress: String, oldAddress: String, onDetectedAddressLink: () -> Unit  = {}, onExistingAddress: () -> Unit   = {} ): EditedAddressSheetFragment{
            val fragment = EditedAddressSheetFragment()
            fragment.arguments = Bundle().apply { putString(NEW_ADDRESS, newAddress); putString(OLD_ADDRESS, oldAddress) }
            fragment.onDetectedAddress = onDetectedAddressLink
            fragment.onExistingAddress = onExistingAddress
            return fragment
        }
    }



    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // The bottom sheet container is looked up only once the dialog is shown, after the
        // fragment's layout has been placed in it; STATE_EXPANDED then skips the collapsed peek
        // height.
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
        // The callback runs before dismiss(), so the caller hears of the choice before the sheet
        // starts closing.
        view.findViewById<TextView>(R.id.tv_detectedAddress).setOnClickListener {
            onDetectedAddress?.invoke()
            dismiss()
        }
        view.findViewById<TextView>(R.id.tv_existingAddress).setOnClickListener {
            onExistingAddress?.invoke()
            dismiss()
        }
        // Each label uses a format string with the address as its argument, such as
        // R.string.detected filled with newAddress. Reading either address here throws if the
        // arguments lack it.
        view.findViewById<TextView>(R.id.tv_detectedAddress).text =  getString(R.string.detected, newAddress)
        view.findViewById<TextView>(R.id.tv_existingAddress).text =  getString(R.string.existing, oldAddress)


        return view
    }

    /**
     * DialogFragment reads this theme when it builds the dialog.
     */
    override fun getTheme(): Int = R.style.BottomSheetDialogTheme

}
