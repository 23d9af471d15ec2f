/*
 * Builds the navigation actions that lead away from the phone screen. A private data class holds
 * the arguments for the move to the edit-details screen and builds their Bundle when it is read.
 * The companion's first factory is the only way to create that class. The remaining factories pass
 * through to MainDirections for global destinations.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import java.io.Serializable
import travel.lemi.MainDirections
import travel.lemi.R
import travel.lemi.models.Card
import travel.lemi.models.LemiList

class EditDetailsPhoneFragmentDirections private constructor() {
  /**
   * As a data class, two actions with equal arguments compare equal.
   */
  private data class EditDetailsPhoneToEditDetails(
    val card: Card,
    val isEditPost: Boolean = false,
    val list: LemiList? = null,
    val categories: String? = null,
    val categoriesId: String? = null
  ) : NavDirections {
    override val actionId: Int = R.id.editDetailsPhoneToEditDetails

    override val arguments: Bundle
      @SuppressWarnings("CheckResult")
      get() {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
          result.putParcelable("card", this.card as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Card::class.java)) {
          result.putSerializable("card", this.card as Serializable)
        } else {
          throw UnsupportedOperationException(Card::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        result.putBoolean("isEditPost", this.isEditPost)
        if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
          result.putParcelable("list", this.list as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
          result.putSerializable("list", this.list as Serializable?)
        }
        // Null category strings are written as null values under their keys rather than left out.
        result.putString("categories", this.categories)
        result.putString("categoriesId", this.categoriesId)
        return result
      }
  }

  companion object {
    /**
     * The phone fragment passes only card, isEditPost and list, so both category values stay null.
     */
    fun editDetailsPhoneToEditDetails(
      card: Card,
      isEditPost: Boolean = false,
      list: LemiList? = null,
      categories: String? = null,
      categoriesId: String? = null
    ): NavDirections = EditDetailsPhoneToEditDetails(card, isEditPost, list, categories, categoriesId)

    fun globalTerms(): NavDirections = MainDirections.globalTerms()

    fun globalCrop(
      width: Int,
      height: Int
    ): NavDirections = MainDirections.globalCrop(width, height)

    fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

    fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

    fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        MainDirections.globalLocationSettins(fromProfile)
  }
}
