/*
 * Hides or shows the soft keyboard through InputMethodManager, both as top-level functions and as
 * View extensions; a null view does nothing.
 */
package travel.lemi.util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

fun hideKeyboard(view: View?) {
    view ?: return
    val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * The extension would compile to the same static signature as the top-level function, so JvmName
 * gives it a separate JVM name.
 */
@JvmName("hideKeyboardOf")
fun View.hideKeyboard() = hideKeyboard(this)

fun showKeyboard(view: View?) {
    view ?: return
    view.requestFocus()
    val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}

@JvmName("showKeyboardOf")
fun View.showKeyboard() = showKeyboard(this)
