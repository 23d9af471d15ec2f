/*
 * Given a list, clears the shared sort position and distance-layout settings, then navigates from
 * the profile screen to that list.
 */
package travel.lemi.fragments

import androidx.navigation.fragment.findNavController
import travel.lemi.models.LemiList
import travel.lemi.util.navigateSafely
import travel.lemi.util.setDistanceLayout
import travel.lemi.util.setSortedPosition

class NavigateToListAction(private val profileFragment: ProfileFragment) : (LemiList) -> Unit {
  override fun invoke(list: LemiList) {
    setSortedPosition(-1)
    setDistanceLayout(false)
    // Only the list id is passed; every other navigation argument is null or false.
    navigateSafely(
        profileFragment.findNavController(),
        ProfileFragmentDirections.profileToList(list._id,null,false,null,null)
    )
  }
}
