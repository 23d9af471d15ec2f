/*
 * Callbacks the list-map cards use to reach their host: starting, editing the order or hotel,
 * selecting cards, opening directions, choosing travel modes and describing straight-line
 * distances. calculateRoute answers later through its callback, whose result may be null.
 */
package travel.lemi.adapters

import android.location.Location
import travel.lemi.fragments.Calculation
import travel.lemi.models.Card
import travel.lemi.models.Mode

interface ListMapItemDelegate {
    fun onTapGo()
    fun editListOrder()
    fun editHotel()
    fun onTapCard(card: Card, scrollInList: Boolean)
    fun onTapRestrictedLocationDirection()
    fun openGoogleMapsDirections(dest: String, mode: Mode, optionalOrigin: String?)
    fun recommendedMode(otherLocation: Location): Mode
    fun recommendedModeBetween(from: Location, to: Location): Mode
    fun asTheCrowFlies(otherLocation: Location, otherLocationName: String): String
    fun asTheCrowFliesBetween(from: Location, to: Location): String
    fun onChangeCalculation(calculation: Calculation)
    fun calculateRoute(position: Int, origin: String?, dest: String, mode: Mode, callback: (result: String?) -> Unit)
    fun onChangeTravelMode(positionOfPrevCard: Int, mode: Mode)
}
