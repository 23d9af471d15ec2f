/*
 * Removes a map polyline when invoked and always reports true.
 */
package travel.lemi.fragments

import com.google.android.gms.maps.model.Polyline

private object PolylineRemover : (Polyline) -> Boolean {
  override fun invoke(line: Polyline): Boolean {
    line.remove()
    return true
  }
}
