/*
 * Callback for CustomEditText that receives the view and its trimmed text when Back is pressed.
 */
package travel.lemi.views

interface EditTextKeyListener {
    fun onDismissKeyBoard(editText: CustomEditText, text: String)
}
