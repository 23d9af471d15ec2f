/*
 * Builds the navigation actions that leave the group business screen. Each private data class
 * pairs an action id with the argument Bundle that action needs, and the companion factories are
 * the only way to create them. The remaining factories delegate to MainDirections for actions
 * shared across the app. The keys "username" and "isUniversalPersonal" must match the ones the
 * destination screens read.
 */
package travel.lemi.fragments

import android.os.Bundle

import androidx.navigation.NavDirections

import travel.lemi.MainDirections
import travel.lemi.R

class GroupBusinessFragmentDirections private constructor() {
  private data class GroupBusinessToUser(val username: String) : NavDirections {
    override val actionId: Int = R.id.groupBusinessToUser

    /**
     * The Bundle is rebuilt on every read, so each caller gets a new instance.
     */
    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("username", this.username)
      return result
    }
  }

  /**
   * As a data class, two instances with the same flag are equal.
   */
  private data class GroupBusinessToProfile(val isUniversalPersonal: Boolean) : NavDirections {
    override val actionId: Int = R.id.groupBusinessToProfile

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putBoolean("isUniversalPersonal", this.isUniversalPersonal)
      return result
    }
  }

  companion object {
    fun groupBusinessToUser(username: String): NavDirections = GroupBusinessToUser(username)

    fun groupBusinessToProfile(isUniversalPersonal: Boolean): NavDirections =
        GroupBusinessToProfile(isUniversalPersonal)

    fun globalTerms(): NavDirections = MainDirections.globalTerms()

    fun globalCrop(width: Int, height: Int): NavDirections = MainDirections.globalCrop(width,height)

    fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

    fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

    /**
     * fromProfile is false when the caller omits it.
     */
    fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        MainDirections.globalLocationSettins(fromProfile)
  }
}
