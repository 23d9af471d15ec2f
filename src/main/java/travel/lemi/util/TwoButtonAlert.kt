/*
 * Dialog fragment that wraps an AlertDialog. newInstance puts the four texts into the arguments
 * bundle and the two callbacks into fields. onCreateDialog reads both back to build the buttons,
 * and show adds the fragment with a commit that tolerates state loss.
 */
package travel.lemi.util

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import travel.lemi.R

/**
 * Shows a title, a message and two buttons: the left one (negative position) and the right one
 * (positive position), each running its own callback.
 */
class TwoButtonAlert : DialogFragment() {

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_BODY = "body"
        private const val ARG_LEFT = "left"
        private const val ARG_RIGHT = "right"

        /**
         * The left text and callback go to the negative button and the right ones to the positive
         * button. Either callback may be left out and then does nothing.
         */
        fun newInstance(
            title: String,
            body: String,
            leftText: String,
            leftFunction: () -> Unit = {},
            rightText: String,
            rightFunction: () -> Unit = {}
        ): TwoButtonAlert {
            val f = TwoButtonAlert()
            f.leftFunction = leftFunction
            f.rightFunction = rightFunction
            f.arguments = Bundle().apply {
                putString(ARG_TITLE, title)
                putString(ARG_BODY, body)
                putString(ARG_LEFT, leftText)
                putString(ARG_RIGHT, rightText)
            }
            return f
        }
    }

    /**
     * No-op defaults that only newInstance replaces. Unlike the texts, they are not kept in the
     * arguments bundle.
     */
    private var leftFunction: () -> Unit = {}
    private var rightFunction: () -> Unit = {}

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A missing argument gives null text. A button press runs its callback, and the
        // AlertDialog then dismisses itself.
        return AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialogStyle)
            .setTitle(arguments?.getString(ARG_TITLE))
            .setMessage(arguments?.getString(ARG_BODY))
            .setNegativeButton(arguments?.getString(ARG_LEFT)) { _, _ -> leftFunction() }
            .setPositiveButton(arguments?.getString(ARG_RIGHT)) { _, _ -> rightFunction() }
            .create()
    }

    /**
     * Like OneButtonAlert, a transaction that throws after state is saved leaves the alert unshown.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        // Uses commitAllowingStateLoss in place of DialogFragment's own commit, so a call made
        // after the host saved its state does not throw for that reason.
        try {
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss()
        } catch (e: IllegalStateException) {
        }
    }
}
