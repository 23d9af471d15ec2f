/*
 * Two helpers build an AlertDialog with AppCompatAlertDialogStyle, show it at once and run the
 * caller's lambda for the button pressed.
 */
package travel.lemi.util

import android.app.AlertDialog
import android.content.Context
import travel.lemi.R

fun OneButtonAlertDialog(
    context: Context, title: String, message: String,
    buttonText: String, onPositiveClick: () -> Unit
) {
    // Not cancelable, so back or an outside touch cannot dismiss it, and the single button is the
    // only way out.
    AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
        .setTitle(title)
        .setCancelable(false)
        .setMessage(message)
        .setPositiveButton(buttonText, { dialog, which ->
            onPositiveClick()
        }).create().show()
}

fun TwoButtonAlertDialog(
    context: Context, title: String, message: String,
    positiveButtonText: String, NegativeButtonText: String, onPositiveClick: () -> Unit,
    onNegativeClick: () -> Unit
) {
    // Left cancelable, so a dismissal without a button press runs neither callback.
    AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(positiveButtonText, { dialog, which -> onPositiveClick() })
        .setNegativeButton(NegativeButtonText, { dialog, which -> onNegativeClick() })
        .create().show()
}
