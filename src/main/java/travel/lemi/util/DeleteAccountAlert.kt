/*
 * A DialogFragment asks for text in a password-masked field and hands it to a callback when the
 * positive button is pressed. newInstance puts the title, message and both button labels into the
 * arguments Bundle and sets the two callbacks directly on the instance. onCreateDialog reads both
 * when the dialog is built.
 */
package travel.lemi.util

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import android.view.ContextThemeWrapper
import android.widget.EditText
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import travel.lemi.R

class DeleteAccountAlert : DialogFragment() {
    // The callbacks are held in memory only, so a fragment re-created by the system gets the
    // no-op defaults.
    private var callback1: (String) -> Unit = {}
    private var callback2: () -> Unit = {}

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The callbacks are captured when the dialog is built, so assigning new ones afterwards
        // does not change the buttons of the dialog already shown.
        val handleClick1: (String) -> Unit = callback1
        val handleClick2: () -> Unit = callback2

        val builder = AlertDialog.Builder(activity, R.style.DeletetAlertDialogStyle)
        builder.setTitle(arguments?.getString(ARG_TITLE))
        builder.setMessage(arguments?.getString(ARG_MESSAGE))

        val input = EditText(
            ContextThemeWrapper(context, R.style.FormField), null, 0
        )
        // The variation flag masks the typed characters.
        input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        // setPadding takes raw pixels, so the inset of 32 is not scaled by screen density.
        input.setPadding(32, 32, 32, 32)
        input.layoutParams = lp

        builder.setView(input)

        // Passes the field text exactly as typed, which may be empty.
        builder.setPositiveButton(arguments?.getString(ARG_BUTTON1)) { dialog, which ->
            handleClick1(input.text.toString())
        }
        builder.setNegativeButton(arguments?.getString(ARG_BUTTON2)) { dialog, which ->
            handleClick2()
        }

        return builder.create()
    }

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_MESSAGE = "message"
        private const val ARG_BUTTON1 = "button1"
        private const val ARG_BUTTON2 = "button2"

        fun newInstance(
            message: String,
            title: String,
            button1: String,
            button2: String,
            handleClick1: (String) -> Unit = {},
            handleClick2: () -> Unit = {}
        ): DeleteAccountAlert {
            val fragment = DeleteAccountAlert()
            // The strings go into arguments so that a re-created fragment can still build its
            // title, message and buttons.
            val args = Bundle()
            args.putString(ARG_TITLE, title)
            args.putString(ARG_MESSAGE, message)
            args.putString(ARG_BUTTON1, button1)
            args.putString(ARG_BUTTON2, button2)
            fragment.callback1 = handleClick1
            fragment.callback2 = handleClick2
            fragment.arguments = args
            return fragment
        }
    }
}
