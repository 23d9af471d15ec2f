/*
 * Removes a map marker when invoked and always reports true.
 */
package travel.lemi.fragments

import com.google.android.gms.maps.model.Marker

private object MarkerRemover : (Marker) -> Boolean {
  override fun invoke(it: Marker): Boolean {
    it.remove()
    return true
  }
}
