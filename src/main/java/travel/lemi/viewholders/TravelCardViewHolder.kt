/*
 * Binds the connector shown between two stops in a list. It shows walking and driving durations
 * and the straight-line distance, lets the user pick a mode, and opens directions. bind builds
 * origin and destination strings from the two cards and asks the delegate for both routes. Until
 * the user clicks a mode, each route callback also makes its own mode current and calls
 * changeState. bind, the click listeners and changeState all share currentMode and isRestricted,
 * and restrictDirections or allowDirections runs last, so it can override the listeners and
 * enabled flags set earlier in bind.
 */
package travel.lemi.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import java.util.UUID
import travel.lemi.R
import travel.lemi.adapters.ListMapItemDelegate
import travel.lemi.models.Card
import travel.lemi.models.Mode

class TravelCardViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    /**
     * Read when the directions link is tapped, so it holds whatever the latest click or route
     * callback set, not just the value chosen in bind.
     */
    private var currentMode: Mode = Mode.NotApplicable
    /**
     * Computed once per bind and read by changeState; while true, neither mode button is selected
     * and both secondary texts stay visible.
     */
    private var isRestricted = false
    /**
     * Text colours are captured once, when the holder is built, so allowDirections can restore
     * them after an earlier bind of this reused view greyed them out.
     */
    private val defaultTextColors = listOf(R.id.walkMetaPrimary, R.id.walkMetaSecondary, R.id.driveMetaPrimary,
        R.id.driveMetaSecondary, R.id.directionsTravelCard).map { it to itemView.findViewById<TextView>(it).textColors }
    /**
     * Captured for the same reason as the colours, so the warning icon can be reset on a later
     * bind.
     */
    private val defaultWarningVisibility = itemView.findViewById<ImageView>(R.id.ivDirectionWarning).visibility

    /**
     * Each bind gives this a fresh random UUID string; a callback from an earlier bind compares
     * its own captured value and no longer matches.
     */
    var instanceId: String = ""

    fun bind(positionOfPrevCard: Int, prevCard: Card, nextCard: Card, delegate: ListMapItemDelegate) {
        // Route callbacks only update the views if this holder has not been rebound since
        val instance = "${UUID.randomUUID()}"
        instanceId = instance

        // If either card has no location, bind clears the route texts and click listeners and
        // returns here.
        val start = prevCard.locationOrNull() ?: return clearRoute()
        val end   = nextCard.locationOrNull() ?: return clearRoute()

        // This first value is only provisional, since either route callback overwrites it unless
        // the user has already clicked a mode.
        currentMode = delegate.recommendedModeBetween(start, end)
        
        // 특정 구역 경로 검색 제한 구역 여부
        isRestricted = ((prevCard.latlng()?.latitude ?: 0.0) in 33.15752..38.70412
            && (prevCard.latlng()?.longitude ?: 0.0) in 126.02639..129.58596)

        // Builds "lat,lng" text, so a start at 37.5, 127.0 becomes "37.5,127.0"; both strings are
        // passed to route lookups and to directions.
        val fromStr = "${start.latitude},${start.longitude}"
        val toStr   = "${end.latitude},${end.longitude}"

        // This is a local value, so every bind starts with no choice made, and only the closures
        // created in this bind can see it or change it.
        var modeChosen = false
        // A walking click marks the choice as made, shows the walking distance, selects walking
        // and requests a fresh walking route.
        itemView.findViewById<LinearLayout>(R.id.walkLinearLayout).setOnClickListener {
            modeChosen = true
            currentMode = Mode.Walking

            itemView.findViewById<TextView>(R.id.walkMetaSecondary).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.driveMetaSecondary).visibility = View.GONE

            itemView.findViewById<LinearLayout>(R.id.walkLinearLayout).isSelected = true
            itemView.findViewById<LinearLayout>(R.id.driveLinearLayout).isSelected = false

            // The delegate is told of the change before the route is requested, and both calls get
            // the position of the earlier card.
            delegate.onChangeTravelMode(positionOfPrevCard, currentMode)
            delegate.calculateRoute(positionOfPrevCard, fromStr, toStr, currentMode) { duration ->
                if (instanceId == instance) {
                    itemView.findViewById<TextView>(R.id.walkMetaPrimary).text = duration
                }
            }
        }

        // This mirrors the walking listener, but for driving.
        itemView.findViewById<LinearLayout>(R.id.driveLinearLayout).setOnClickListener {
            modeChosen = true
            currentMode = Mode.Driving

            itemView.findViewById<TextView>(R.id.walkMetaSecondary).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.driveMetaSecondary).visibility = View.VISIBLE

            itemView.findViewById<LinearLayout>(R.id.walkLinearLayout).isSelected = false
            itemView.findViewById<LinearLayout>(R.id.driveLinearLayout).isSelected = true

            delegate.onChangeTravelMode(positionOfPrevCard, currentMode)
            delegate.calculateRoute(positionOfPrevCard, fromStr, toStr, currentMode) { duration ->
                if (instanceId == instance) {
                    itemView.findViewById<TextView>(R.id.driveMetaPrimary).text = duration
                }
            }
        }

        // Both secondary texts show the same straight-line distance; changeState only decides
        // which of them is visible.
        itemView.findViewById<TextView>(R.id.driveMetaSecondary).text = delegate.asTheCrowFliesBetween(start, end)
        itemView.findViewById<TextView>(R.id.walkMetaSecondary).text = delegate.asTheCrowFliesBetween(start, end)

        // Both routes are requested on every bind, whatever mode is current, so both durations get
        // filled in.
        delegate.calculateRoute(positionOfPrevCard, fromStr, toStr, Mode.Driving) { duration ->
            if (instanceId == instance) {
                itemView.findViewById<TextView>(R.id.driveMetaPrimary).text = duration
                // Until the user picks a mode, each callback makes its own mode current, so whichever
                // route finishes last wins.
                if (!modeChosen) {
                    currentMode = Mode.Driving
                    changeState()
                }
            }
        }
        delegate.calculateRoute(positionOfPrevCard, fromStr, toStr, Mode.Walking) { duration ->
            if (instanceId == instance) {
                itemView.findViewById<TextView>(R.id.walkMetaPrimary).text = duration
                if (!modeChosen) {
                    currentMode = Mode.Walking
                    changeState()
                }
            }
        }

        // Reads currentMode at tap time; note that the destination string is passed before the
        // mode and the origin comes last.
        itemView.findViewById<TextView>(R.id.directionsTravelCard).setOnClickListener {
            delegate.openGoogleMapsDirections(toStr, currentMode, fromStr)
        }

        // 제한 구역 처리
        if (isRestricted) restrictDirections(delegate) else allowDirections()

    }

    /**
     * Greys out and disables both mode buttons, clears their selection, shows the warning icon and
     * redirects the directions tap to the delegate's restricted handler.
     */
    private fun restrictDirections(delegate: ListMapItemDelegate) {
        itemView.findViewById<ImageView>(R.id.modeWalk).isEnabled = false
        itemView.findViewById<ImageView>(R.id.modeDrive).isEnabled = false

        itemView.findViewById<LinearLayout>(R.id.walkLinearLayout).isSelected = false
        itemView.findViewById<LinearLayout>(R.id.driveLinearLayout).isSelected = false

        itemView.findViewById<LinearLayout>(R.id.walkLinearLayout).isEnabled = false
        itemView.findViewById<LinearLayout>(R.id.driveLinearLayout).isEnabled = false

        itemView.findViewById<ImageView>(R.id.ivDirectionWarning).visibility = View.VISIBLE

        // 색상 변경
        itemView.findViewById<TextView>(R.id.walkMetaPrimary).setTextColor(
            ContextCompat.getColor(
                itemView.context, R.color.space400
            )
        )

        itemView.findViewById<TextView>(R.id.walkMetaSecondary).setTextColor(
            ContextCompat.getColor(
                itemView.context, R.color.space400
            )
        )

        itemView.findViewById<TextView>(R.id.driveMetaPrimary).setTextColor(
            ContextCompat.getColor(
                itemView.context, R.color.space400
            )
        )

        itemView.findViewById<TextView>(R.id.driveMetaSecondary).setTextColor(
            ContextCompat.getColor(
                itemView.context, R.color.space400
            )
        )

        itemView.findViewById<TextView>(R.id.directionsTravelCard).setTextColor(
            ContextCompat.getColor(
                itemView.context, R.color.space400
            )
        )

        itemView.findViewById<TextView>(R.id.directionsTravelCard).setOnClickListener {
            delegate.onTapRestrictedLocationDirection()
        }
    }

    /**
     * Re-enables the controls and restores the colours and warning visibility captured at
     * construction, undoing any restriction left over from an earlier bind of this view.
     */
    private fun allowDirections() {
        listOf(R.id.modeWalk, R.id.modeDrive, R.id.walkLinearLayout, R.id.driveLinearLayout).forEach {
            itemView.findViewById<View>(it).isEnabled = true
        }
        itemView.findViewById<ImageView>(R.id.ivDirectionWarning).visibility = defaultWarningVisibility
        defaultTextColors.forEach { (id, colors) -> itemView.findViewById<TextView>(id).setTextColor(colors) }
    }

    /**
     * Removes the three click listeners and blanks the four distance and duration texts, so a
     * reused view shows no route from its earlier card.
     */
    private fun clearRoute() {
        listOf(R.id.walkLinearLayout, R.id.driveLinearLayout, R.id.directionsTravelCard).forEach {
            itemView.findViewById<View>(it).setOnClickListener(null)
        }
        listOf(R.id.walkMetaPrimary, R.id.walkMetaSecondary, R.id.driveMetaPrimary, R.id.driveMetaSecondary).forEach {
            itemView.findViewById<TextView>(it).text = ""
        }
    }

    /**
     * When restricted, both buttons are left unselected and both secondary texts are shown;
     * otherwise only the current mode is selected and shows its distance.
     */
    private fun changeState() {
        // 선택된 모드에 따라 좌/우 버튼의 selected를 결정
        val isDrive = currentMode == Mode.Driving
        val isWalk  = currentMode == Mode.Walking

        itemView.findViewById<LinearLayout>(R.id.driveLinearLayout).isSelected = if (isRestricted) false else isDrive
        itemView.findViewById<LinearLayout>(R.id.walkLinearLayout).isSelected = if (isRestricted) false else isWalk

        itemView.findViewById<TextView>(R.id.driveMetaSecondary).visibility = if (isRestricted || isDrive) View.VISIBLE else View.GONE
        // The nested if is the same as isRestricted || isWalk, which matches the driving line
        // above.
        itemView.findViewById<TextView>(R.id.walkMetaSecondary).visibility = if (if (isRestricted) true else isWalk) View.VISIBLE else View.GONE
    }

    companion object {
        private const val TAG = "TCVH"
    }
}
