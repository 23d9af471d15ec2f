/*
 * Builds the navigation directions available from the list-name tutorial step. One action leads to
 * the privacy step and carries the created list along with the profile and list flags and an
 * optional card. The remaining factories forward to `MainDirections` for global destinations. The
 * private constructor leaves the companion factories as the only entry points.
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

class TutorialListsNameFragmentDirections private constructor() {
  /**
   * Kept private so callers only see `NavDirections`; being a data class, two instances with equal
   * values compare as equal.
   */
  private data class TutorialListsNameToTutorialListsPrivacy(
    val list: LemiList,
    val isFromProfile: Boolean = true,
    val isFromList: Boolean = true,
    val card: Card? = null
  ) : NavDirections {
    override val actionId: Int = R.id.tutorialListsNameToTutorialListsPrivacy

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // The list is required. If `LemiList` implements neither `Parcelable` nor `Serializable`,
        // every read of `arguments` throws, whereas a card of such a type is silently left out.
        if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
          result.putParcelable("list", this.list as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
          result.putSerializable("list", this.list as Serializable)
        } else {
          throw UnsupportedOperationException(LemiList::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        result.putBoolean("isFromProfile", this.isFromProfile)
        result.putBoolean("isFromList", this.isFromList)
        // A null card is still written under the `card` key, so a reader finds the key present and
        // gets null.
        if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
          result.putParcelable("card", this.card as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(Card::class.java)) {
          result.putSerializable("card", this.card as Serializable?)
        }
        return result
      }
  }

  companion object {
    fun tutorialListsNameToTutorialListsPrivacy(
      list: LemiList,
      isFromProfile: Boolean = true,
      isFromList: Boolean = true,
      card: Card? = null
    ): NavDirections = TutorialListsNameToTutorialListsPrivacy(list, isFromProfile, isFromList, card)

    /**
     * These forward to `MainDirections`, so global destinations can be reached through this
     * fragment's directions as well.
     */
    fun globalTerms(): NavDirections = MainDirections.globalTerms()

    fun globalCrop(width: Int, height: Int): NavDirections = MainDirections.globalCrop(width,
        height)

    fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

    fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

    /**
     * `fromProfile` defaults to false here, unlike the true defaults of the flags above.
     */
    fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        MainDirections.globalLocationSettins(fromProfile)
  }
}
