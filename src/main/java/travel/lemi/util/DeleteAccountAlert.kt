package travel.lemi.util

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import android.view.ContextThemeWrapper
import android.widget.EditText
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import java.io.Serializable
import travel.lemi.R

/**
 * Shows a masked text field. The positive button passes the typed text to the first callback, and
 * the negative button runs the second.
 */
class DeleteAccountAlert : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The callbacks travel in the arguments bundle, so a re-created fragment gets them back.
        // An instance not built by newInstance has no arguments, and this cast then fails.
        val handleClick1: (String) -> Unit =
            arguments?.getSerializable(ARG_CALLBACK1) as (String) -> Unit
        val handleClick2: () -> Unit =
            arguments?.getSerializable(ARG_CALLBACK2) as () -> Unit

        val builder = AlertDialog.Builder(activity, R.style.DeletetAlertDialogStyle)
        builder.setTitle(arguments?.getString(ARG_TITLE))
        builder.setMessage(arguments?.getString(ARG_MESSAGE))

        val input = EditText(
            ContextThemeWrapper(context, R.style.FormField), null, 0
        )
        input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        // These values are raw pixels, not dp.
        input.setPadding(32, 32, 32, 32)
        input.layoutParams = lp

        builder.setView(input)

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
        private const val ARG_CALLBACK1 = "callback1"
        private const val ARG_CALLBACK2 = "callback2"

        fun newInstance(
            message: String,
            title: String,
            button1: String,
            button2: String,
            handleClick1: (String) -> Unit = {},
            handleClick2: () -> Unit = {}
        ): DeleteAccountAlert {
            val fragment = DeleteAccountAlert()
            val args = Bundle()
            args.putString(ARG_TITLE, title)
            args.putString(ARG_MESSAGE, message)
            args.putString(ARG_BUTTON1, button1)
            args.putString(ARG_BUTTON2, button2)
            // This cast throws ClassCastException if the function is not Serializable. Any
            // captured values must also be serializable when the bundle is saved.
            args.putSerializable(ARG_CALLBACK1, handleClick1 as Serializable)
            args.putSerializable(ARG_CALLBACK2, handleClick2 as Serializable)
            fragment.arguments = args
            return fragment
        }
    }
}
