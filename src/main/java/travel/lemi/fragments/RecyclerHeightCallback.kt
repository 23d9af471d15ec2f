/*
 * Forwards each height value it receives to MapFragment's changeRecyclerHeight unchanged.
 */
package travel.lemi.fragments

internal class RecyclerHeightCallback(private val fragment: MapFragment) : (Int) -> Unit {
  override fun invoke(height: Int) {
    fragment.changeRecyclerHeight(height)
  }
}
