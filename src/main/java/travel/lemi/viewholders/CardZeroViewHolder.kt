/*
 * Binds a screen-wide RecyclerView header card that shows a list's title, place count and hotel
 * name, plus three calculation-mode buttons of which one is highlighted at a time. bind fills the
 * texts, starts a pulse on the go button, wires every button to ListMapItemDelegate and applies
 * the incoming mode. setSelected always calls setNotSelected first and then highlights one mode
 * and records it in currentCalculation, which the mode listeners hand to the delegate. isCompact
 * decides whether the third mode can be chosen and whether its heading looks disabled.
 */
package travel.lemi.viewholders

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.content.res.Resources
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import travel.lemi.R
import travel.lemi.adapters.ListMapItemDelegate
import travel.lemi.fragments.Calculation
import travel.lemi.models.Card
import travel.lemi.models.LemiList

class CardZeroViewHolder(itemView: View, val context: Context, private val isCompact: Boolean) : RecyclerView.ViewHolder(itemView) {
    private var hasAnimated = false
    private val selectedTextColor: Int = ContextCompat.getColor(context, R.color.space900)
    private val notSelectedTextColor: Int = ContextCompat.getColor(context, R.color.space700)
    private val disabledTextColor: Int = ContextCompat.getColor(context, R.color.space400)
    /**
     * Holds the mode last given to setSelected; the click listeners read it only after calling
     * setSelected, so the delegate receives the newly chosen mode.
     */
    private var currentCalculation: Calculation = Calculation.FromYourLocation

    init {
        // Width comes from the whole display rather than the parent, so each item is exactly one
        // screen wide while its height matches the parent.
        val screenWidthPixels =Resources.getSystem().displayMetrics.widthPixels
        itemView.layoutParams = RecyclerView.LayoutParams(
            screenWidthPixels, RecyclerView.LayoutParams.MATCH_PARENT
        )
    }

    fun bind(calculation: Calculation, list: LemiList, poiCount: Int, hotel: Card?, delegate: ListMapItemDelegate) {
    // Pulse the go button once after a short delay
    val goButton: Button = itemView.findViewById(R.id.goButton)
    // With a single target value the animator runs from the button's current scale, normally 1.0,
    // up to 1.2.
    val goAnimator = ObjectAnimator.ofPropertyValuesHolder(goButton,
        PropertyValuesHolder.ofFloat("scaleX", 1.2f),
        PropertyValuesHolder.ofFloat("scaleY", 1.2f))
    goAnimator.duration = 300
    goAnimator.startDelay = 1500
    // One repeat in REVERSE mode plays the 300 ms grow and then a 300 ms shrink back, so the pulse
    // runs from about 1.5 s to 2.1 s after bind.
    goAnimator.repeatCount = 1
    goAnimator.repeatMode = ObjectAnimator.REVERSE
        goAnimator.start()

        itemView.findViewById<Button>(R.id.goButton).setOnClickListener { delegate.onTapGo() }
        itemView.findViewById<TextView>(R.id.list).text = list.title
        itemView.findViewById<TextView>(R.id.num_cards).text =
            itemView.resources.getString(R.string.num_places, poiCount)

        // Applying the incoming mode before wiring the listeners shows the caller's state first;
        // later taps replace it locally before notifying the delegate.
        setSelected(calculation)

        itemView.findViewById<Button>(R.id.mode_1).setOnClickListener {
            setSelected(Calculation.FromYourLocation)
            delegate.onChangeCalculation(currentCalculation)
        }

        itemView.findViewById<Button>(R.id.mode_2).setOnClickListener {
            setSelected(Calculation.FromASpecificPlace)
            delegate.onChangeCalculation(currentCalculation)
        }

        // Mode 3 is selectable only when isCompact; otherwise a long toast appears and neither the
        // highlight nor the delegate changes.
        itemView.findViewById<Button>(R.id.mode_3).setOnClickListener {
            if (isCompact) {
                setSelected(Calculation.InbetweenPlaces)
                delegate.onChangeCalculation(currentCalculation)
            } else {
                Toast.makeText(
                    itemView.context,
                    itemView.context.getString(R.string.mode3_not_available),
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        // A null hotel sets null text, which the TextView shows as empty.
        itemView.findViewById<TextView>(R.id.tv_hotel).text = hotel?.name

        itemView.findViewById<Button>(R.id.btn_edit_list_order).setOnClickListener { delegate.editListOrder() }
        itemView.findViewById<Button>(R.id.btn_edit_hotel).setOnClickListener { delegate.editHotel() }
    }

    /**
     * The reset must come first, or the previously highlighted mode would keep its active icon,
     * color and detail view. A value outside the three listed cases is still stored, but every
     * mode stays in its reset state.
     */
    private fun setSelected(calculation: Calculation) {
        setNotSelected()
        currentCalculation = calculation
        when (calculation) {
            Calculation.FromYourLocation -> {
                itemView.findViewById<TextView>(R.id.tv_mode1_heading).setTextColor(selectedTextColor)
                itemView.findViewById<ImageView>(R.id.iv_mode1).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.mode1_active))
                itemView.findViewById<TextView>(R.id.tv_mode1_text).visibility = View.VISIBLE

            }

            Calculation.FromASpecificPlace -> {
                itemView.findViewById<TextView>(R.id.tv_mode2_heading).setTextColor(selectedTextColor)
                itemView.findViewById<ImageView>(R.id.iv_mode2).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.mode2_active))
                itemView.findViewById<Group>(R.id.group_mode2).visibility = View.VISIBLE
            }

            Calculation.InbetweenPlaces -> {
                itemView.findViewById<TextView>(R.id.tv_mode3_heading).setTextColor(selectedTextColor)
                itemView.findViewById<ImageView>(R.id.iv_mode3).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.mode3_active))
                itemView.findViewById<TextView>(R.id.tv_mode3_text).visibility = View.VISIBLE

            }

            else -> {}
        }
    }

    /**
     * Hides every mode's detail view and sets each inactive icon and heading color. The third
     * heading uses the disabled color when not compact, matching a button that only shows a toast.
     */
    private fun setNotSelected() {
        itemView.findViewById<TextView>(R.id.tv_mode1_text).visibility = View.GONE
        itemView.findViewById<Group>(R.id.group_mode2).visibility = View.GONE
        itemView.findViewById<TextView>(R.id.tv_mode3_text).visibility = View.GONE

        itemView.findViewById<ImageView>(R.id.iv_mode1).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.mode1))
        itemView.findViewById<ImageView>(R.id.iv_mode2).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.mode2))
        itemView.findViewById<ImageView>(R.id.iv_mode3).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.mode3))

        itemView.findViewById<TextView>(R.id.tv_mode1_heading).setTextColor(notSelectedTextColor)
        itemView.findViewById<TextView>(R.id.tv_mode2_heading).setTextColor(notSelectedTextColor)
        itemView.findViewById<TextView>(R.id.tv_mode3_heading).setTextColor(if (isCompact) notSelectedTextColor else disabledTextColor)

    }

}
