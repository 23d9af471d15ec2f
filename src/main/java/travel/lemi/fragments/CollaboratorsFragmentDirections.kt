/*
 * Builds the navigation requests that leave the collaborators screen. Each private data class
 * stores one non-null string and writes it into a new Bundle under its own key, paired with its
 * action id. The global* factories forward to MainDirections unchanged.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.navigation.NavDirections
import travel.lemi.MainDirections
import travel.lemi.R

class CollaboratorsFragmentDirections private constructor() {
  private data class CollaboratorsToInviteCollaborators(
    val listID: String
  ) : NavDirections {
    override val actionId: Int = R.id.collaboratorsToInviteCollaborators

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // The key uses the exact casing "listID", and the receiving screen must read that same
        // spelling.
        result.putString("listID", this.listID)
        return result
      }
  }

  private data class CollaboratorsToUser(
    val username: String
  ) : NavDirections {
    override val actionId: Int = R.id.collaboratorsToUser

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // Because username is non-null, the Bundle always carries a string under "username".
        result.putString("username", this.username)
        return result
      }
  }

  companion object {
    fun collaboratorsToInviteCollaborators(listID: String): NavDirections =
        CollaboratorsToInviteCollaborators(listID)

    fun collaboratorsToUser(username: String): NavDirections = CollaboratorsToUser(username)

    /**
     * Forwarded as is, so changes to these routes belong in MainDirections.
     */
    fun globalTerms(): NavDirections = MainDirections.globalTerms()

    fun globalCrop(width: Int, height: Int): NavDirections = MainDirections.globalCrop(width,
        height)

    fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

    fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

    fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        MainDirections.globalLocationSettins(fromProfile)
  }
}
