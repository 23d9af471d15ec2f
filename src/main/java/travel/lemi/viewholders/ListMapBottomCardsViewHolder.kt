/*
 * Binds one place card of a list to a full-width item view showing its name, tags, genre icon,
 * photo, write-up and a directions area with walk, drive and fly rows. bind fills the static
 * fields first, then, if the card has a location, records the restriction flag, the calculation
 * and the recommended mode in fields. It then asks the delegate for straight-line distance and
 * route times, and hands off to changeState and the per-mode helpers to pick which rows are
 * visible and selected. Route answers arrive through callbacks and are applied only if the holder
 * has not been rebound since. A closing step disables or re-enables the directions controls
 * depending on whether the location fell inside a fixed lat/lng box.
 */
package travel.lemi.viewholders

import android.content.res.Resources
import android.location.Location
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import java.util.UUID

import kotlinx.android.synthetic.main.list_map_bottom_cards_item.view.*

import travel.lemi.R
import travel.lemi.adapters.ListMapItemDelegate
import travel.lemi.fragments.Calculation
import travel.lemi.models.Card
import travel.lemi.models.Genre
import travel.lemi.models.LemiList
import travel.lemi.models.Mode
import travel.lemi.util.Slinky
import travel.lemi.util.Temple
import travel.lemi.util.toPx

class ListMapBottomCardsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Token of the latest bind; each bind replaces it, and every route callback compares it with
     * the token it captured, so results for an earlier card are dropped.
     */
    internal var instanceId = ""
    /**
     * Written by bind and by the walk/drive tap handlers; changeState, the helpers and the
     * directions click handler read it, so the mode used when directions are opened is whatever
     * was set last.
     */
    private var currentMode: Mode = Mode.NotApplicable
    /**
     * Kept so walkAndDriveMode, which takes no calculation parameter, can decide whether the
     * warning icon shows.
     */
    private var mCalculation: Calculation = Calculation.FromYourLocation
    /**
     * True when the card's coordinates fell inside the lat/lng box in bind; chooses between
     * restricted and normal handling in changeState and at the end of bind.
     */
    private var isRestricted = false
    /**
     * Captured once at construction, before restrictDirections can recolor these five views, so
     * allowDirections can put back the layout's original color state lists; these are exactly the
     * views restrictDirections recolors.
     */
    private val defaultTextColors = listOf(itemView.directions, itemView.walkTimeText, itemView.walkDistanceText,
            itemView.driveTimeText, itemView.driveDistanceText).associateWith { it.textColors }

    init {
        // Uses the system display metrics, so every card is as wide as the whole screen in pixels,
        // whatever width the RecyclerView itself has.
        val width = Resources.getSystem().displayMetrics.widthPixels
        itemView.layoutParams = RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * Returns Unit on a full bind and null when the card has no location; the callbacks are wired
     * into link handling of the write-up and into the directions rows.
     */
    fun bind(position: Int,
             list: LemiList,
             card: Card,
             hotel: Card?,
             calculation: Calculation,
             delegate: ListMapItemDelegate,
             onTapUser: (String, String) -> Unit,
             onTapLink: (String) -> Unit,
             onTapMobile: (String) -> Unit,
             onTapEmail: (String) -> Unit): Unit? {

        // Route results are only shown while the holder is still bound to this instance
        val __instanceId = UUID.randomUUID().toString()
        // Set before any route request is made, so callbacks created below capture the new token.
        instanceId = __instanceId

        itemView.tags.text = card.getBulletedCategoriesAndStyles()

        // Takes the last photo in this card's list; a missing map, a missing entry or an empty
        // list all give null and hide the avatar.
        val pic = list.userPhotosById?.get(card._id)?.lastOrNull()
        if (pic == null) {
            itemView.avatar.visibility = View.GONE
        } else {
            itemView.avatar.visibility = View.VISIBLE

            Temple.loadPicture(itemView.context, itemView.avatar, pic, 100, 100, 0)
        }

        // Prefixes the order number, e.g. orderNumber 3 and name "Cafe" give "3. Cafe".
        itemView.name.text = "${card.orderNumber}. ${card.name}"
        // Permanently closed places get the grey color instead of the primary color.
        if (card.hasClosedPermanently()) {
            itemView.name.setTextColor(ContextCompat.getColor(itemView.context,R.color.space700))
        } else {
            itemView.name.setTextColor(ContextCompat.getColor(itemView.context,R.color.colorPrimary))
        }

        // A missing genres map, a missing entry or any genre other than the two listed falls back
        // to the wishlist icon.
        val genre = list.genresById?.get(card._id)
        val img = when (genre) {
            Genre.RECOMMENDATION -> ContextCompat.getDrawable(itemView.context,R.drawable.recommended)
            Genre.MEMORY -> ContextCompat.getDrawable(itemView.context,R.drawable.memory)
            else -> ContextCompat.getDrawable(itemView.context,R.drawable.wishlist)
        }
        itemView.genre.setImageDrawable(img)

        itemView.card.setOnClickListener {
            // The second argument is always false from this holder.
            delegate.onTapCard(card,false)
        }

        // An absent write-up leaves the field empty rather than showing stale text from a recycled
        // view.
        itemView.address.text = list.writeupsById?.get(card._id) ?: ""

        // Runs after the text is set, since it works on the view holding the write-up; the user
        // handler forwards an empty first argument to onTapUser.
        Slinky.process(
                itemView.address,
                { user: String -> onTapUser("", user) },
                { phone: String -> onTapMobile(phone) },
                { email: String -> onTapEmail(email) },
                { url: String -> onTapLink(url) }
        )

        // Without a location, bind stops here and returns null instead of Unit. currentMode,
        // mCalculation and isRestricted then keep their state from the previous bind, and the
        // direction views are hidden.
        val location = card.locationOrNull() ?: run {
            // hideAll leaves the warning icon alone, so it is hidden separately on this path.
            hideAll()
            itemView.ivDirectionWarning.visibility = View.GONE
            return null
        }

        // A missing latlng gives 0.0, 0.0, which lies outside the box and so counts as not
        // restricted.
        val currentLat = card.latlng()?.latitude ?: 0.0
        val currentLng = card.latlng()?.longitude ?: 0.0
        // Inclusive bounds check: for example 37.5, 127.0 has latitude between 33.15752 and
        // 38.70412 and longitude between 126.02639 and 129.58596, so it is restricted; 35.0, 139.0
        // fails the longitude bound.
        val isRestrictedCountry = currentLat >= 33.15752 && currentLng >= 126.02639 && currentLat <= 38.70412 && currentLng <= 129.58596 // it's true if current latlong is around korea
        // Stored before the mode logic because changeState and the final check at the end of bind
        // both read the field.
        isRestricted = isRestrictedCountry
        mCalculation = calculation
        currentMode  = delegate.recommendedMode(location)
        val hotelName = hotel?.name?: ""

        // Directions are shown only when the delegate recommends a real mode and the calculation
        // is not between places; otherwise everything in the area is hidden.
        if (currentMode != Mode.NotApplicable && calculation != Calculation.InbetweenPlaces) {
            // When starting from a specific place and this card is that starting point, only the
            // starting-point label shows and no routes are requested.
            if (currentMode == Mode.StartingLocation && calculation == Calculation.FromASpecificPlace) {
                hideAll()
                itemView.startingpoint.visibility = View.VISIBLE
            } else {
                // Destination passed to route requests and to the maps directions, e.g.
                // "48.85,2.29".
                val cardLocationLatLngString = "${location.latitude},${location.longitude}"
                itemView.startingpoint.visibility = View.GONE
                itemView.directions.visibility = View.VISIBLE

                // Tapping the drive row switches to driving, asks the delegate for a driving route
                // from a null origin, highlights the drive row and moves the 12dp start margin
                // onto it.
                itemView.driveLinearLayout.setOnClickListener {

                    currentMode = Mode.Driving
                    delegate.onChangeTravelMode(position, currentMode)

                    delegate.calculateRoute(position,
                            null,
                            cardLocationLatLngString,
                            currentMode
                    ) { eta ->
                        if (instanceId == __instanceId) {
                            // Applied only if this holder has not been rebound since the tap.
                            itemView.driveTimeText.text = eta
                        }
                    }

                    itemView.driveLinearLayout.visibility = View.VISIBLE
                    itemView.walkLinearLayout.visibility = View.VISIBLE

                    itemView.driveLinearLayout.isSelected = true
                    itemView.walkLinearLayout.isSelected = false
                    // The fly row is hidden whenever walk or drive is chosen.
                    itemView.flyLinearLayout.visibility = View.GONE

                    itemView.walkDistanceText.visibility = View.GONE
                    // Only the chosen row's distance text stays visible.
                    itemView.driveDistanceText.visibility = View.VISIBLE

                    // add margin when drive linear visible
                    val walkparams = itemView.walkLinearLayout.layoutParams as ConstraintLayout.LayoutParams
                    val driveParams = itemView.driveLinearLayout.layoutParams as ConstraintLayout.LayoutParams
                    walkparams.marginStart = 0
                    itemView.walkLinearLayout.layoutParams = walkparams
                    driveParams.marginStart = 12.toPx(itemView.context)
                    // The margin is converted from dp with toPx before it is assigned.
                    itemView.driveLinearLayout.layoutParams = driveParams
                }
                // WALKING SECTION
                // CALCULATE ROUTE and DIRECTION DISTANCE
                itemView.walkLinearLayout.setOnClickListener {

                    // Mirror of the drive handler with walking: walk row selected, its distance
                    // shown, the margin moved onto it.
                    currentMode = Mode.Walking
                    delegate.onChangeTravelMode(position, currentMode)

                    delegate.calculateRoute(position,
                            null,
                            cardLocationLatLngString,
                            currentMode
                    ) { eta ->
                        if (instanceId == __instanceId) {
                            itemView.walkTimeText.text = eta
                        }
                    }

                    itemView.driveLinearLayout.visibility = View.VISIBLE
                    itemView.walkLinearLayout.visibility = View.VISIBLE

                    itemView.driveLinearLayout.isSelected = false
                    itemView.walkLinearLayout.isSelected = true
                    itemView.flyLinearLayout.visibility = View.GONE

                    itemView.walkDistanceText.visibility = View.VISIBLE
                    itemView.driveDistanceText.visibility = View.GONE

                    // add margin when walking linear visible
                    val walkparams = itemView.walkLinearLayout.layoutParams as ConstraintLayout.LayoutParams
                    val driveParams = itemView.driveLinearLayout.layoutParams as ConstraintLayout.LayoutParams
                    // In this handler the walk row gets the 12dp margin and the drive row gets 0,
                    // the reverse of the drive handler.
                    walkparams.marginStart = 12.toPx(itemView.context)
                    itemView.walkLinearLayout.layoutParams = walkparams
                    driveParams.marginStart = 0
                    itemView.driveLinearLayout.layoutParams = driveParams
                }
                // SET FIELDS
                val sLine = delegate.asTheCrowFlies(location, hotelName)
                // For flying no routes are requested; only the distance is shown and the time is
                // cleared.
                if (currentMode == Mode.Flying) {
                    itemView.flyDistanceText.text = sLine
                    itemView.flyTimeText.text = ""
                } else {
                    itemView.driveDistanceText.text = sLine
                    itemView.walkDistanceText.text = sLine
                    // Both outcomes request a driving then a walking route, so the delegate is
                    // told Driving then Walking, and currentMode is Walking when changeState runs.
                    if (isWithinTwoKm(sLine)) {
                        currentMode = Mode.Driving
                        delegate.onChangeTravelMode(position, currentMode)
                        delegate.calculateRoute(
                                position,
                                null,
                                cardLocationLatLngString,
                                currentMode
                        ) { eta ->
                            if (instanceId == __instanceId) {
                                // Each callback writes only its own time field, so the two answers
                                // can arrive in either order.
                                itemView.driveTimeText.text = eta
                            }
                        }

                        currentMode = Mode.Walking
                        delegate.onChangeTravelMode(position, currentMode)
                        delegate.calculateRoute(
                                position,
                                null,
                                cardLocationLatLngString,
                                currentMode
                        ) { eta ->
                            if (instanceId == __instanceId) {
                                itemView.walkTimeText.text = eta
                            }
                        }
                    } else {
                        currentMode = Mode.Driving
                        delegate.onChangeTravelMode(position, currentMode)
                        delegate.calculateRoute(
                                position,
                                null,
                                cardLocationLatLngString,
                                currentMode
                        ) { eta ->
                            if (instanceId == __instanceId) {
                                itemView.driveTimeText.text = eta
                            }
                        }

                        currentMode = Mode.Walking
                        delegate.onChangeTravelMode(position, currentMode)
                        delegate.calculateRoute(
                                position,
                                null,
                                cardLocationLatLngString,
                                currentMode
                        ) { eta ->
                            if (instanceId == __instanceId) {
                                itemView.walkTimeText.text = eta
                            }
                        }
                    }
                }

                // CHANGE STATE
                changeState(cardLocationLatLngString, delegate, location.latitude, location.longitude, hotel, location, position)
            }
        } else {
            hideAll()
        }

        // Disable directions for restricted locations
        if (isRestricted) { restrictDirections(currentMode, calculation, delegate) } else { allowDirections() }

        // The explicit Unit distinguishes a full bind from the null return on the no-location
        // path.
        return Unit
    }

    /**
     * Chooses the row layout from the restriction flag and currentMode; StartingLocation and
     * NotApplicable use the same layout as walking.
     */
    private fun changeState(dest: String, delegate: ListMapItemDelegate, latitude: Double, longitude: Double, hotel: Card?, location: Location, position: Int) {
        if (isRestricted) {
            // Restricted cards show both walk and drive rows disabled unless the mode is flying,
            // which shows the fly row instead.
            if(currentMode != Mode.Flying) {
                // always visible walk and drive button for restricted country
                walkAndDriveMode(delegate)
            } else {
                // always visible when user set fly mode
                flyMode()
            }
        } else {
            // The lambda reads currentMode when tapped, so a later walk or drive tap changes which
            // mode the maps directions open with.
            itemView.directions.setOnClickListener {
                delegate.openGoogleMapsDirections(dest, currentMode,null)
            }
            when (currentMode) {
                Mode.Flying -> flyMode()
                Mode.Driving -> drivingMode(delegate, location, hotel, position)
                Mode.Walking -> walkMode(delegate, location, hotel, position)
                Mode.StartingLocation -> walkMode(delegate, location, hotel, position)
                Mode.NotApplicable -> walkMode(delegate, location, hotel, position)
            }
        }
    }

    /**
     * Shows both rows with both distances, none selected, and disables them; the directions text
     * is greyed and routes taps to the delegate's restricted handler.
     */
    private fun walkAndDriveMode(delegate: ListMapItemDelegate) {


        itemView.driveLinearLayout.visibility = View.VISIBLE
        itemView.walkLinearLayout.visibility = View.VISIBLE

        itemView.driveLinearLayout.isSelected = false
        itemView.walkLinearLayout.isSelected = false
        itemView.flyLinearLayout.visibility = View.GONE

        itemView.walkDistanceText.visibility = View.VISIBLE
        itemView.driveDistanceText.visibility = View.VISIBLE

        val walkParams = itemView.walkLinearLayout.layoutParams as ConstraintLayout.LayoutParams
        val driveParams = itemView.driveLinearLayout.layoutParams as ConstraintLayout.LayoutParams
        // These margins are overwritten by the second assignment below, so walk ends with 0 and
        // drive with 12dp.
        walkParams.marginStart = 12.toPx(itemView.context)
        itemView.walkLinearLayout.layoutParams = walkParams
        driveParams.marginStart = 0
        itemView.driveLinearLayout.layoutParams = driveParams

        itemView.walkLinearLayout.isEnabled = false
        itemView.driveLinearLayout.isEnabled = false
        itemView.imageView3.isEnabled = false
        itemView.imageView4.isEnabled = false
        // The warning icon is hidden for StartingLocation, NotApplicable or between-places
        // calculation, and shown otherwise.
        itemView.ivDirectionWarning.visibility = when {
            currentMode == Mode.StartingLocation || currentMode == Mode.NotApplicable || mCalculation == Calculation.InbetweenPlaces -> View.GONE
            else -> View.VISIBLE
        }
        itemView.directions.setTextColor(ContextCompat.getColor(itemView.context, R.color.space400))
        itemView.directions.setOnClickListener {
            delegate.onTapRestrictedLocationDirection()
        }
        val walkparams = itemView.walkLinearLayout.layoutParams as ConstraintLayout.LayoutParams
        val driveParams2 = itemView.driveLinearLayout.layoutParams as ConstraintLayout.LayoutParams
        walkparams.marginStart = 0
        itemView.walkLinearLayout.layoutParams = walkparams
        driveParams2.marginStart = 12.toPx(itemView.context)
        itemView.driveLinearLayout.layoutParams = driveParams2
    }

    /**
     * Hides every part of the directions area except the warning icon, which callers handle
     * themselves.
     */
    private fun hideAll() {
        itemView.startingpoint.visibility = View.GONE
        itemView.directions.visibility = View.GONE

        itemView.driveLinearLayout.visibility = View.GONE
        itemView.walkLinearLayout.visibility = View.GONE
        itemView.flyLinearLayout.visibility = View.GONE

        itemView.walkDistanceText.visibility = View.GONE
        itemView.driveDistanceText.visibility = View.GONE
    }

    /**
     * Picks the highlighted row from the distance, not from the mode: "1.2 km" selects walk and
     * shows its distance, while "5 km" selects drive.
     */
    private fun walkMode(delegate: ListMapItemDelegate, location: Location, hotel: Card?, position: Int) {


        val hotelName = hotel?.name ?: ""

        val distance = delegate.asTheCrowFlies(location, hotelName)

        // The two branches set opposite selection, distance visibility and margins, so each field
        // is written on both paths.
        if (isWithinTwoKm(distance)) {

            itemView.driveLinearLayout.visibility = View.VISIBLE
            itemView.walkLinearLayout.visibility = View.VISIBLE

            itemView.driveLinearLayout.isSelected = false
            itemView.walkLinearLayout.isSelected = true
            itemView.flyLinearLayout.visibility = View.GONE

            itemView.walkDistanceText.visibility = View.VISIBLE
            itemView.driveDistanceText.visibility = View.GONE

            // add margin when walk linear visible
            val walkparams = itemView.walkLinearLayout.layoutParams as ConstraintLayout.LayoutParams
            val driveParams = itemView.driveLinearLayout.layoutParams as ConstraintLayout.LayoutParams
            walkparams.marginStart = 12.toPx(itemView.context)
            itemView.walkLinearLayout.layoutParams = walkparams
            driveParams.marginStart = 0
            itemView.driveLinearLayout.layoutParams = driveParams

        } else {

            itemView.driveLinearLayout.visibility = View.VISIBLE
            itemView.walkLinearLayout.visibility = View.VISIBLE

            itemView.driveLinearLayout.isSelected = true
            itemView.walkLinearLayout.isSelected = false
            itemView.flyLinearLayout.visibility = View.GONE

            itemView.walkDistanceText.visibility = View.GONE
            itemView.driveDistanceText.visibility = View.VISIBLE

            // add margin when drive linear visible
            val walkparams = itemView.walkLinearLayout.layoutParams as ConstraintLayout.LayoutParams
            val driveParams = itemView.driveLinearLayout.layoutParams as ConstraintLayout.LayoutParams
            walkparams.marginStart = 0
            itemView.walkLinearLayout.layoutParams = walkparams
            driveParams.marginStart = 12.toPx(itemView.context)
            itemView.driveLinearLayout.layoutParams = driveParams
        }
    }

    /**
     * Same layout rule as walkMode: within two km the walk row is selected even though the mode is
     * driving, e.g. "800 m" highlights walk.
     */
    private fun drivingMode(delegate: ListMapItemDelegate, location: Location, hotel: Card?, position: Int) {

        val hotelName = hotel?.name?: ""

        val distance = delegate.asTheCrowFlies(location, hotelName)

        if (isWithinTwoKm(distance)) {

            itemView.driveLinearLayout.visibility = View.VISIBLE
            itemView.walkLinearLayout.visibility = View.VISIBLE

            itemView.driveLinearLayout.isSelected = false
            itemView.walkLinearLayout.isSelected = true
            itemView.flyLinearLayout.visibility = View.GONE

            itemView.walkDistanceText.visibility = View.VISIBLE
            itemView.driveDistanceText.visibility = View.GONE

            // add margin when walk linear visible
            val walkparams = itemView.walkLinearLayout.layoutParams as ConstraintLayout.LayoutParams
            val driveParams = itemView.driveLinearLayout.layoutParams as ConstraintLayout.LayoutParams
            walkparams.marginStart = 12.toPx(itemView.context)
            itemView.walkLinearLayout.layoutParams = walkparams
            driveParams.marginStart = 0
            itemView.driveLinearLayout.layoutParams = driveParams

        } else {

            itemView.driveLinearLayout.visibility = View.VISIBLE
            itemView.walkLinearLayout.visibility = View.VISIBLE

            itemView.driveLinearLayout.isSelected = true
            itemView.walkLinearLayout.isSelected = false
            itemView.flyLinearLayout.visibility = View.GONE

            itemView.walkDistanceText.visibility = View.GONE
            itemView.driveDistanceText.visibility = View.VISIBLE

            // add margin when drive linear visible
            val walkparams = itemView.walkLinearLayout.layoutParams as ConstraintLayout.LayoutParams
            val driveParams = itemView.driveLinearLayout.layoutParams as ConstraintLayout.LayoutParams
            walkparams.marginStart = 0
            itemView.walkLinearLayout.layoutParams = walkparams
            driveParams.marginStart = 12.toPx(itemView.context)
            itemView.driveLinearLayout.layoutParams = driveParams
        }
    }

    /**
     * Only the row visibility and fly selection change; the walk and drive distance texts keep
     * their previous visibility.
     */
    private fun flyMode() {

        itemView.driveLinearLayout.visibility = View.GONE
        itemView.walkLinearLayout.visibility = View.GONE
        itemView.flyLinearLayout.visibility = View.VISIBLE

        itemView.flyLinearLayout.isSelected = false
    }

    /**
     * The currentMode parameter shadows the field; bind passes the field and the bound
     * calculation.
     */
    private fun restrictDirections(currentMode: Mode, calculation: Calculation, delegate: ListMapItemDelegate) {

        itemView.walkLinearLayout.isEnabled = false
        itemView.driveLinearLayout.isEnabled = false

        itemView.walkLinearLayout.isSelected = false
        itemView.driveLinearLayout.isSelected = false

        itemView.imageView3.isEnabled = false
        itemView.imageView4.isEnabled = false
        // Same visibility rule as in walkAndDriveMode, but it uses the calculation passed in
        // rather than the stored field.
        itemView.ivDirectionWarning.visibility = when {
            currentMode == Mode.StartingLocation || currentMode == Mode.NotApplicable || calculation == Calculation.InbetweenPlaces -> View.GONE
            else -> View.VISIBLE
        }

        // The grey color is applied to the same five views stored in defaultTextColors, so
        // allowDirections can undo it exactly.
        itemView.directions.setTextColor(ContextCompat.getColor(itemView.context, R.color.space400))
        itemView.walkTimeText.setTextColor(ContextCompat.getColor(itemView.context, R.color.space400))
        itemView.walkDistanceText.setTextColor(ContextCompat.getColor(itemView.context, R.color.space400))
        itemView.driveTimeText.setTextColor(ContextCompat.getColor(itemView.context, R.color.space400))
        itemView.driveDistanceText.setTextColor(ContextCompat.getColor(itemView.context, R.color.space400))
        itemView.directions.setOnClickListener {
            delegate.onTapRestrictedLocationDirection()
        }
    }

    /**
     * Reverses restrictDirections, except for the directions click listener, which changeState
     * sets again on the next bind.
     */
    private fun allowDirections() {
        itemView.walkLinearLayout.isEnabled = true
        itemView.driveLinearLayout.isEnabled = true
        itemView.imageView3.isEnabled = true
        itemView.imageView4.isEnabled = true
        itemView.ivDirectionWarning.visibility = View.GONE
        // Sets each view's color state list back to the one captured at construction.
        defaultTextColors.forEach { (view, colors) -> view.setTextColor(colors) }
    }

    /**
     * Parses texts like "1.5 km" into 1.5 and returns true since 1.5 ≤ 2, or "850 m" into 850 and
     * returns true since 850 ≤ 2000; "3 km" gives false.
     */
    private fun isWithinTwoKm(distance: String): Boolean {
        val text = distance.trim()
        // The "km" suffix is checked first because a text ending in "km" also ends in "m".
        val km = if (text.endsWith("km")) text.removeSuffix("km").trim().toDoubleOrNull() else null
        if (km != null) return km <= 2.0
        val m = if (text.endsWith("m")) text.removeSuffix("m").trim().toDoubleOrNull() else null
        if (m != null) return m <= 2000.0
        // Text that parses with neither suffix, such as "1,200 m" with a separator, falls to a
        // lexicographic comparison of the untrimmed string with "2km".
        return distance <= "2km"
    }

    companion object {
        private const val TAG = "LMBCVH"
    }

}
