/*
 * Stores a calculation for the fragment's list id in ListMapPrefs, then hands it to the fragment's
 * adapter.
 */
package travel.lemi.fragments

import travel.lemi.util.ListMapPrefs

internal class SaveCalculationRunnable(private val fragment: ListMapFragment, private val calculation: Calculation) : Runnable {
  override fun run() {
    ListMapPrefs.saveCalculation(fragment.requireContext(), fragment.list._id, calculation)
    fragment.mAdapter?.swapCalculation(calculation)
  }
}
