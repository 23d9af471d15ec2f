/*
 * Shows a dialog saying that a named item is already in a named list, with one button whose action
 * the caller supplies. newInstance puts the title and list name in the fragment arguments and
 * keeps the callback in a field. onCreate reads both strings back, and onCreateDialog then builds
 * the message and wires the button. The callback receives this fragment, so it decides whether and
 * when the dialog closes.
 */
package travel.lemi.fragments

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import travel.lemi.R
import travel.lemi.models.User

class PlaceAlreadyOverlayFragment : DialogFragment() {
    lateinit var title:String
    lateinit var name:String
    private var mUser: User? = null
    // Set by newInstance for this dialog only; a dialog the system restored has none and its button
    // closes it.
    private var btn_different: ((PlaceAlreadyOverlayFragment) -> Unit)? = null


    companion object {
        private const val ARG_TITLE = "ARG_TITLE"
        private const val ARG_NAME = "ARG_NAME"
        /**
         * The title and name go into the arguments, which the system keeps when it recreates the
         * fragment.
         */
        fun newInstance(title: String, name: String,onbtn_different:(PlaceAlreadyOverlayFragment) -> Unit):PlaceAlreadyOverlayFragment {
            val fragment = PlaceAlreadyOverlayFragment()
            val bundle = Bundle()
            fragment.btn_different=onbtn_different
            bundle.putString(ARG_TITLE, title)
            bundle.putString(ARG_NAME, name)
            fragment.arguments = bundle
            return fragment
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if either key is missing from the arguments. These reads must happen here
        // because onCreateDialog uses both fields.
        title = requireArguments().getString(ARG_TITLE)!!
        name = requireArguments().getString(ARG_NAME)!!
    }
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
         val view = LayoutInflater.from(requireContext()).inflate(R.layout.place_already_dialog,null)
         // With title "Cafe" and name "Favorites", the text reads "Cafe is already in Favorites
         // List".
         view.findViewById<TextView>(R.id.title).text = "${title} is already in ${name} List"
         view.findViewById<Button>(R.id.btn_differentList).setOnClickListener {
             btn_different?.invoke(this) ?: dismiss()
         }

        // The window background is set to transparent so that only the inflated layout's own
        // background shows.
        return AlertDialog.Builder(requireContext()).setView(view).create().apply {
            this.window?.setBackgroundDrawableResource(android.R.color.transparent)
        }
    }


}
