/*
 * Builds the NavDirections used to leave the following screen. Each of the two private data
 * classes pairs a fixed action id with an argument bundle, and the companion's factory methods are
 * the only way to create them. The arguments getter builds a new Bundle on every access. The
 * global… factories simply forward to MainDirections.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.navigation.NavDirections
import travel.lemi.MainDirections
import travel.lemi.R

class FollowingFragmentDirections private constructor() {
  private data class FollowingToUser(
    val username: String
  ) : NavDirections {
    override val actionId: Int = R.id.followingToUser

    /**
     * The getter returns a fresh Bundle each time, so changing a returned bundle does not affect
     * later navigations.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("username", this.username)
        return result
      }
  }

  private data class FollowingToProfile(
    val isUniversalPersonal: Boolean
  ) : NavDirections {
    override val actionId: Int = R.id.followingToProfile

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("isUniversalPersonal", this.isUniversalPersonal)
        return result
      }
  }

  companion object {
    fun followingToUser(username: String): NavDirections = FollowingToUser(username)

    fun followingToProfile(isUniversalPersonal: Boolean): NavDirections =
        FollowingToProfile(isUniversalPersonal)

    fun globalTerms(): NavDirections = MainDirections.globalTerms()

    fun globalCrop(
      width: Int,
      height: Int
    ): NavDirections = MainDirections.globalCrop(width, height)

    fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

    fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

    /**
     * fromProfile defaults to false when a caller omits it.
     */
    fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        MainDirections.globalLocationSettins(fromProfile)
  }
}
