/*
 * Builds navigation directions for the settings screen: action-only directions for most
 * destinations, three private NavDirections classes for the actions that carry one argument, and
 * global actions that delegate to MainDirections. Each argument class puts its value into a fresh
 * Bundle under a fixed key whenever arguments is read. Because they are data classes, two
 * directions with equal arguments compare equal.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import travel.lemi.MainDirections
import travel.lemi.R

class SettingsFragmentDirections private constructor() {
  companion object {
    fun settingsToAuth(): NavDirections = ActionOnlyNavDirections(R.id.settingsToAuth)

    fun settingsToEditBio(): NavDirections = ActionOnlyNavDirections(R.id.settingsToEditBio)

    fun settingsToEditName(): NavDirections = ActionOnlyNavDirections(R.id.settingsToEditName)

    fun settingsToChangePassword(): NavDirections =
        ActionOnlyNavDirections(R.id.settingsToChangePassword)

    fun settingsToEditEmail(): NavDirections = ActionOnlyNavDirections(R.id.settingsToEditEmail)

    fun settingsToEditPhoneNumber(): NavDirections = ActionOnlyNavDirections(R.id.settingsToEditPhoneNumber)

    fun settingsToFaq(): NavDirections = ActionOnlyNavDirections(R.id.settingsToFaq)

    fun settingsToGroupMemberSuccess(groupName: String): NavDirections =
        SettingsToGroupMemberSuccess(groupName)

    fun settingsToEditPronouns(): NavDirections = ActionOnlyNavDirections(R.id.settingsToEditPronouns)

    /**
     * fromProfile defaults to false here and in SettingsToLocationSettings, so a call with no
     * argument sends false.
     */
    fun settingsToLocationSettings(fromProfile: Boolean = false): NavDirections =
        SettingsToLocationSettings(fromProfile)

    fun settingsToEditUserName(): NavDirections = ActionOnlyNavDirections(R.id.settingsToEditUserName)

    /**
     * This uses the settings screen's own action id, while globalWeb below goes through
     * MainDirections' global action; both pass the url.
     */
    fun settingsToGlobalWeb(url: String): NavDirections = SettingsToGlobalWeb(url)

    fun settingsToSocials(): NavDirections = ActionOnlyNavDirections(R.id.settingsToSocials)

    /**
     * These global actions delegate to MainDirections, while the set-password screen's versions
     * use AuthDirections.
     */
    fun globalTerms(): NavDirections = MainDirections.globalTerms()

    fun globalCrop(width: Int, height: Int): NavDirections =
        MainDirections.globalCrop(width, height)

    fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

    fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

    fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        MainDirections.globalLocationSettins(fromProfile)
  }

  private data class SettingsToGroupMemberSuccess(
    val groupName: String,
  ) : NavDirections {
    /**
     * actionId is fixed for each class; only the Bundle changes with the argument.
     */
    override val actionId: Int = R.id.settingsToGroupMemberSuccess

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("groupName", this.groupName)
        return result
      }
  }

  private data class SettingsToLocationSettings(
    val fromProfile: Boolean = false,
  ) : NavDirections {
    override val actionId: Int = R.id.settingsToLocationSettings

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // false is stored explicitly, so the "fromProfile" key is present even when the default is
        // used.
        result.putBoolean("fromProfile", this.fromProfile)
        return result
      }
  }

  private data class SettingsToGlobalWeb(
    val url: String,
  ) : NavDirections {
    override val actionId: Int = R.id.settingsToGlobalWeb

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // The url is placed under "url" as given; an empty string is passed along unchanged.
        result.putString("url", this.url)
        return result
      }
  }
}
