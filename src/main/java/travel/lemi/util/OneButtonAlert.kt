/*
 * Builds an alert dialog fragment with one button. The companion factories put the title, message
 * and button text into the fragment's arguments Bundle and keep the click callback in a field.
 * onCreateDialog reads those arguments back to build a styled AlertDialog. show adds the fragment
 * through a transaction that is committed even after state has been saved. Callers create the
 * fragment with newInstance, then call show.
 */
package travel.lemi.util

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import travel.lemi.R

class OneButtonAlert : DialogFragment()  {


    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_MESSAGE = "message"
        private const val ARG_BUTTON1 = "button1"

        /**
         * This form stores an empty title, so setTitle receives an empty string rather than null.
         */
        fun newInstance(message: String, button1: String, handleClick1: () -> Unit = {}): OneButtonAlert {
            val f = OneButtonAlert()

            f.handleClick1_ = handleClick1

            val args = Bundle()
            args.putString(ARG_TITLE, "")
            args.putString(ARG_MESSAGE, message)
            args.putString(ARG_BUTTON1, button1)
            f.arguments = args


            return f
        }

        /**
         * Two positional strings resolve to the message-only overload, so reaching this one
         * without a message requires naming button1.
         */
        fun newInstance(title: String, message: String = "", button1: String, handleClick1: () -> Unit = {}): OneButtonAlert {
            val f = OneButtonAlert()

            f.handleClick1_ = handleClick1

            val args = Bundle()
            args.putString(ARG_TITLE, title)
            args.putString(ARG_MESSAGE, message)
            args.putString(ARG_BUTTON1, button1)
            f.arguments = args


            return f
        }
    }

    /**
     * Held by each instance; a recreated dialog has no callback, so its button only dismisses.
     */
    private var handleClick1_: () -> Unit = {}

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {


        // arguments is read with safe calls, so a missing Bundle gives a null title, message and
        // button label.
        return AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
            .setTitle(arguments?.getString(ARG_TITLE))
            .setMessage(arguments?.getString(ARG_MESSAGE))

            .setPositiveButton(arguments?.getString(ARG_BUTTON1)) { _, _ ->
                handleClick1_()
            }

            .create()
    }

    /**
     * commitAllowingStateLoss lets the dialog be added after onSaveInstanceState instead of
     * throwing. Any IllegalStateException the transaction still raises is caught, and the dialog
     * is simply not shown.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        } catch (e: IllegalStateException) {
        }
    }
}
