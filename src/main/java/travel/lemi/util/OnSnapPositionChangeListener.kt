/*
 * Callback that receives the new position whenever a snap position changes.
 */
package travel.lemi.util

interface OnSnapPositionChangeListener {
    fun onSnapPositionChange(position: Int)
}
