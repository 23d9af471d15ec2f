/*
 * Shows a gem count in a dialog whose window background is transparent, and passes taps on the
 * share image and the close button to callbacks given at creation. newInstance puts the count into
 * the arguments bundle and sets the callbacks as fields. onCreate reads the count back.
 * onCreateDialog then inflates the layout, fills in the count and wires the two taps.
 */
package travel.lemi.fragments

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import travel.lemi.R

class ThanksForSharingOverlayFragment : DialogFragment() {
    private var userGems  = 0
    /**
     * Share callback, handed this fragment so it can dismiss the dialog or read from it; when it
     * is null, a tap only dismisses the dialog.
     */
    private var  btnShare : ((ThanksForSharingOverlayFragment) -> Unit)? = null
    private var  btnClose : ((ThanksForSharingOverlayFragment) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment was made without arguments, so the fragment
        // needs newInstance; a bundle that lacks the key yields 0.
        userGems = requireArguments().getInt(ARG_GEMS)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.thanks_for_sharing_dialog, null)
        view.findViewById<TextView>(R.id.gems).text = userGems.toString()
        // invoke returns Unit, which is never null, so dismiss runs only when no callback is set;
        // a set callback has to close the dialog itself.
        view.findViewById<ImageView>(R.id.imgShare).setOnClickListener{ btnShare?.invoke(this) ?: dismiss() }
        view.findViewById<Button>(R.id.btnClose).setOnClickListener { btnClose?.invoke(this) ?: dismiss() }
        val dialog = AlertDialog.Builder(requireContext())
            .setView(view)
            .create()
        // The transparent window background replaces the dialog's default frame, so only the
        // inflated layout is drawn.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        return dialog
    }

    companion object {
        private const val ARG_GEMS = "ARG_GEMS"

        fun newInstance(gems : Int, onbtnShare : (ThanksForSharingOverlayFragment) -> Unit,onbtnClose : (ThanksForSharingOverlayFragment) -> Unit): ThanksForSharingOverlayFragment {
            val fragment = ThanksForSharingOverlayFragment()
            val args = Bundle()
            fragment.btnShare = onbtnShare
            fragment.btnClose = onbtnClose
            args.putInt(ARG_GEMS, gems)
            fragment.arguments = args
            return fragment
        }
    }
}
