/*
 * An AppCompat edit text that tells a listener, before the input method handles the key, that Back
 * was pressed, and passes the view with its trimmed text.
 */
package travel.lemi.views

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatEditText

class CustomEditText : AppCompatEditText {
    private var mKeyListener: EditTextKeyListener? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        // Return true if you have consumed the event, false if you haven't.
        // The default implementation always returns false.
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            // Back arrives as a down event and an up event; checking for ACTION_UP fires the
            // listener once per press.
            mKeyListener?.onDismissKeyBoard(this, this.text.toString().trim())
        }
        return super.dispatchKeyEvent(event)
    }

    fun setEditTextKeyListener(listener: EditTextKeyListener) {
        mKeyListener = listener
    }
}
