/*
 * Builds the navigation actions that lead away from the group screen, each one a NavDirections
 * value that pairs an action id with an argument Bundle. Callers only use the companion factories,
 * because the data classes are private. Each data class builds a new Bundle every time arguments
 * is read, using keys that the destination must read back under the same names. The global*
 * factories hand off to MainDirections, so those actions match the ones other screens use.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.navigation.NavDirections
import travel.lemi.MainDirections
import travel.lemi.R

class GroupFragmentDirections private constructor() {
  /**
   * As a data class, two instances with the same username are equal; actionId sits in the class
   * body, so it is not part of equals.
   */
  private data class GroupToUser(val username: String) : NavDirections {
    override val actionId: Int = R.id.groupToUser

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("username", this.username)
      return result
    }
  }

  private data class GroupToProfile(val isUniversalPersonal: Boolean) : NavDirections {
    override val actionId: Int = R.id.groupToProfile

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putBoolean("isUniversalPersonal", this.isUniversalPersonal)
      return result
    }
  }

  private data class GroupToCoupon(
    val id: String,
    val purchaseId: String?,
    val gemtoggle: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.groupToCoupon

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("id", this.id)
      // A null purchaseId is still written, so the key is present with a null value rather than
      // absent.
      result.putString("purchaseId", this.purchaseId)
      result.putBoolean("gemtoggle", this.gemtoggle)
      return result
    }
  }

  /**
   * This class and GroupToGroupBusiness both carry groupId under the same key and differ only in
   * action id, so the caller chooses the destination by which factory it calls.
   */
  private data class GroupToGroupPersonal(val groupId: String) : NavDirections {
    override val actionId: Int = R.id.groupToGroupPersonal

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("groupId", this.groupId)
      return result
    }
  }

  private data class GroupToGroupBusiness(val groupId: String) : NavDirections {
    override val actionId: Int = R.id.groupToGroupBusiness

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("groupId", this.groupId)
      return result
    }
  }

  companion object {
    fun groupToUser(username: String): NavDirections = GroupToUser(username)

    fun groupToProfile(isUniversalPersonal: Boolean): NavDirections =
        GroupToProfile(isUniversalPersonal)

    /**
     * Leaving out gemtoggle gives false, which matches the data class default.
     */
    fun groupToCoupon(
      id: String,
      purchaseId: String?,
      gemtoggle: Boolean = false
    ): NavDirections = GroupToCoupon(id, purchaseId, gemtoggle)

    fun groupToGroupPersonal(groupId: String): NavDirections = GroupToGroupPersonal(groupId)

    fun groupToGroupBusiness(groupId: String): NavDirections = GroupToGroupBusiness(groupId)

    fun globalTerms(): NavDirections = MainDirections.globalTerms()

    fun globalCrop(width: Int, height: Int): NavDirections =
        MainDirections.globalCrop(width, height)

    fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

    fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

    /**
     * fromProfile defaults to false before it is passed on.
     */
    fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        MainDirections.globalLocationSettins(fromProfile)
  }
}
