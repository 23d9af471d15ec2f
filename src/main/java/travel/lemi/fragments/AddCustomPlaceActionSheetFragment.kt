/*
 * Shows a bottom sheet that asks a yes-or-no question about a given title and runs the matching
 * callback before closing. newInstance stores the title in the arguments bundle, which onCreate
 * reads back, while the callbacks live only in fields of that instance. onCreateDialog expands the
 * sheet once it is shown, and onCreateView wires both buttons.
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

class AddCustomPlaceActionSheetFragment : BottomSheetDialogFragment() {


    companion object {
        private const val TITLE = "ARG_TITLE"
        /**
         * Both callbacks default to doing nothing, so a caller may pass only the title by name.
         */
        fun newInstance(onTapYes: () -> Unit = {}, onTapNo: () -> Unit = {}, title: String): AddCustomPlaceActionSheetFragment {
            val fragment = AddCustomPlaceActionSheetFragment()
            fragment.onTapYes = onTapYes
            fragment.onTapNo = onTapNo
            val bundle = Bundle()
            bundle.putString(TITLE, title)
            fragment.arguments = bundle

            return fragment
        }

    }

    private var title: String? = null
    /**
     * Set by newInstance for this sheet only; a sheet the system restored has none, and its buttons
     * only close it.
     */
    private var onTapYes: (() -> Unit)? = null
    private var onTapNo: (() -> Unit)? = null


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog

        // expand the sheet fully as soon as it is shown
        dialog.setOnShowListener { dialogInterface ->
            val d = dialogInterface as BottomSheetDialog
            // design_bottom_sheet is the container the Material BottomSheetDialog puts its content
            // in. The !! throws if it is not found.
            val bottomSheet = d.findViewById<View>(R.id.design_bottom_sheet)
            BottomSheetBehavior.from<View>(bottomSheet!!).state = BottomSheetBehavior.STATE_EXPANDED
        }
        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments leave title null.
        arguments?.let {
            title = it.getString(TITLE)

        }
    }


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(R.layout.add_custom_place_action_sheet, container, false)
        // title fills the format argument of the does_have_street_address string.
        view.findViewById<TextView>(R.id.title).text = getString(R.string.does_have_street_address,title)
        // btn1 gives the no answer and btn2 the yes answer. Each runs its callback first and then
        // dismisses the sheet.
        view.findViewById<TextView>(R.id.btn1).setOnClickListener {
            onTapNo?.invoke()
            dismiss()
        }
        view.findViewById<TextView>(R.id.btn2).setOnClickListener {
            onTapYes?.invoke()
            dismiss()
        }

        return view
    }

    /**
     * super.onCreateDialog builds the dialog with this theme.
     */
    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }


}
