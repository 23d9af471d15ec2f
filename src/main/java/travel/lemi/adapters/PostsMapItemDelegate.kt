/*
 * Routing operations a host supplies: route calculation that reports through a callback, and
 * opening directions.
 */
package travel.lemi.adapters

import travel.lemi.models.Mode

interface PostsMapItemDelegate {
    fun calculateRoute(position: Int, origin: String?, dest: String, mode: Mode, callback: (String) -> Unit)
    fun openGoogleMapsDirections(dest: String, mode: Mode, optionalOrigin: String?)
}
