package travel.lemi.views

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * The select button of a card row (HotelAdapter): shows SELECTED as the selected view state.
 */
class SelectStateButton(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {
    fun setState(state: SelectState) {
        isSelected = state == SelectState.SELECTED
    }
}
