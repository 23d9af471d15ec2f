/*
 * Builds the NavDirections used to leave the socials screen. There is one local action to the
 * social link editor and five global actions that forward unchanged to MainDirections. Callers
 * only ever see the NavDirections interface, because the action class is private.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.navigation.NavDirections
import travel.lemi.MainDirections
import travel.lemi.R

class SocialsFragmentDirections private constructor() {
  private data class SocialsToEditSocialLink(
    val type: String? = null
  ) : NavDirections {
    public override val actionId: Int = R.id.socialsToEditSocialLink

    /**
     * A fresh Bundle is built on every read. A null type is still stored under the "type" key.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("type", this.type)
        return result
      }
  }

  companion object {
    public fun socialsToEditSocialLink(type: String? = null): NavDirections =
        SocialsToEditSocialLink(type)

    public fun globalTerms(): NavDirections = MainDirections.globalTerms()

    public fun globalCrop(width: Int, height: Int): NavDirections =
        MainDirections.globalCrop(width, height)

    public fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

    public fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

    public fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        MainDirections.globalLocationSettins(fromProfile)
  }
}
