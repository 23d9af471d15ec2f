package travel.lemi.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import travel.lemi.R

/**
 * The "make your first list" overlay shown over the profile: one button closes it, the other starts
 * the list tutorial; each hands the overlay to its callback.
 */
class ListTutorialOverlayFragment : DialogFragment() {

    private var onDismiss: (ListTutorialOverlayFragment) -> Unit = DismissListTutorialOverlay
    private var onCreateList: (ListTutorialOverlayFragment) -> Unit = DismissListTutorialOverlay

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_list_tutorial_overlay, container, false)
        view.findViewById<View>(R.id.btn_not_now).setOnClickListener {
            dismiss()
            onDismiss(this)
        }
        view.findViewById<View>(R.id.btn_create_list).setOnClickListener { onCreateList(this) }
        return view
    }

    companion object {
        fun newInstance(
            onDismiss: (ListTutorialOverlayFragment) -> Unit,
            onCreateList: (ListTutorialOverlayFragment) -> Unit
        ) = ListTutorialOverlayFragment().apply {
            this.onDismiss = onDismiss
            this.onCreateList = onCreateList
        }
    }
}
