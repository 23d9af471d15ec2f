/*
 * Builds the navigation actions that lead away from the list settings screen. Each private data
 * class pairs an R.id action id with a Bundle of arguments, rebuilt fresh on every read of
 * arguments. The constructor and the classes are private, so callers reach them only through the
 * companion factories. The global* factories just forward to MainDirections. Because these are
 * data classes, two directions with the same argument values compare equal.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import java.io.Serializable
import travel.lemi.MainDirections
import travel.lemi.R
import travel.lemi.models.LemiList
import travel.lemi.models.User

class ListSettingsFragmentDirections private constructor() {
  private data class ListSettingsToList(
    val listId: String,
    val scrollToCard: String?,
    val willScrollToFirst: Boolean = false,
    val cityId: String? = null,
    val countryId: String? = null,
    val isProfile: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.listSettingsToList

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // The keys mix snake_case and camelCase; each must match the argument name of the
        // receiving destination exactly, or that value is not found there.
        result.putString("list_id", this.listId)
        result.putBoolean("will_scroll_to_first", this.willScrollToFirst)
        result.putString("cityId", this.cityId)
        result.putString("countryId", this.countryId)
        // scrollToCard has no default, so callers must pass it explicitly, even when the value is
        // null.
        result.putString("scroll_to_card", this.scrollToCard)
        result.putBoolean("isProfile", this.isProfile)
        return result
      }
  }

  private data class ListSettingsToCollaborators(
    val list: LemiList
  ) : NavDirections {
    override val actionId: Int = R.id.listSettingsToCollaborators

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // list is non-null here, so the cast is to non-null Parcelable. If LemiList implements
        // neither interface, this throws instead of leaving the key out.
        if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
          result.putParcelable("list", this.list as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
          result.putSerializable("list", this.list as Serializable)
        } else {
          throw UnsupportedOperationException(LemiList::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  private data class ListSettingsToProfile(
    val isUniversalPersonal: Boolean
  ) : NavDirections {
    override val actionId: Int = R.id.listSettingsToProfile

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("isUniversalPersonal", this.isUniversalPersonal)
        return result
      }
  }

  private data class ListSettingsToAllLists(
    val user: User? = null
  ) : NavDirections {
    override val actionId: Int = R.id.listSettingsToAllLists

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // Unlike ListSettingsToCollaborators, there is no throwing branch here: if User implements
        // neither interface, "user" is omitted and the bundle is empty.
        if (Parcelable::class.java.isAssignableFrom(User::class.java)) {
          result.putParcelable("user", this.user as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(User::class.java)) {
          result.putSerializable("user", this.user as Serializable?)
        }
        return result
      }
  }

  companion object {
    /**
     * The defaults mirror the data class, so listSettingsToList("a", null) yields false, null,
     * null, false for the remaining arguments.
     */
    fun listSettingsToList(
      listId: String,
      scrollToCard: String?,
      willScrollToFirst: Boolean = false,
      cityId: String? = null,
      countryId: String? = null,
      isProfile: Boolean = false
    ): NavDirections = ListSettingsToList(listId,
        scrollToCard, willScrollToFirst, cityId, countryId, isProfile)

    fun listSettingsToCollaborators(list: LemiList): NavDirections = ListSettingsToCollaborators(list)

    fun listSettingsToProfile(isUniversalPersonal: Boolean): NavDirections =
        ListSettingsToProfile(isUniversalPersonal)

    fun listSettingsToAllLists(user: User? = null): NavDirections = ListSettingsToAllLists(user)

    fun globalTerms(): NavDirections = MainDirections.globalTerms()

    fun globalCrop(width: Int, height: Int): NavDirections = MainDirections.globalCrop(width, height)

    fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

    fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

    /**
     * The parameter is passed through unchanged; the default of false applies only when this
     * factory is called without it.
     */
    fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        MainDirections.globalLocationSettins(fromProfile)
  }
}
