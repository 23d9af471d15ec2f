/*
 * Builds the navigation requests that leave the QR code screen. Each companion function wraps its
 * arguments in a private data class whose actionId picks a navigation action and whose arguments
 * getter copies the fields into a Bundle under fixed keys. The global functions hand off to
 * MainDirections instead. A fresh Bundle is built on each read of arguments, so no state is shared
 * between requests.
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
import travel.lemi.models.Post

/**
 * The private constructor and the private nested classes leave the companion functions as the only
 * way to get these directions from outside.
 */
class QrCodeFragmentDirections private constructor() {
  private data class QrCodeToUser(
    val username: String
  ) : NavDirections {
    override val actionId: Int = R.id.qrCodeToUser

    /**
     * A new Bundle is built on every access, so a caller that changes the returned Bundle does not
     * affect later reads.
     */
    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("username", this.username)
      return result
    }
  }

  private data class QrCodeToProfile(
    val isUniversalPersonal: Boolean
  ) : NavDirections {
    override val actionId: Int = R.id.qrCodeToProfile

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putBoolean("isUniversalPersonal", this.isUniversalPersonal)
      return result
    }
  }

  private data class QrCodeToWeb(
    val url: String
  ) : NavDirections {
    override val actionId: Int = R.id.qrCodeToWeb

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("url", this.url)
      return result
    }
  }

  /**
   * Both listId and scrollToCard must be passed. The other fields default to false or null.
   */
  private data class QrCodeToList(
    val listId: String,
    val scrollToCard: String?,
    val willScrollToFirst: Boolean = false,
    val cityId: String? = null,
    val countryId: String? = null,
    val isProfile: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.qrCodeToList

    /**
     * Keys mix snake_case and camelCase, and each key must be kept exactly as written. putString
     * with a null value still writes the key, holding null.
     */
    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("list_id", this.listId)
      result.putBoolean("will_scroll_to_first", this.willScrollToFirst)
      result.putString("cityId", this.cityId)
      result.putString("countryId", this.countryId)
      result.putString("scroll_to_card", this.scrollToCard)
      result.putBoolean("isProfile", this.isProfile)
      return result
    }
  }

  private data class QrCodeToPost(
    val post: Post? = null,
    val card: Card? = null,
    val list: LemiList? = null,
    val hasAddButton: Boolean = false,
    val cameFromMap: Boolean = false,
    val isCustomCard: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.qrCodeToPost

    /**
     * All three model fields are optional. With the defaults, the Bundle holds null for each model
     * key and false for each flag.
     */
    override val arguments: Bundle get() {
      val result = Bundle()
      // Model objects are stored as Parcelable when possible, otherwise as Serializable
      if (Parcelable::class.java.isAssignableFrom(Post::class.java)) {
        result.putParcelable("post", this.post as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(Post::class.java)) {
        result.putSerializable("post", this.post as Serializable?)
      }
      // Card follows the same rule as Post: Parcelable is tried first, then Serializable.
      if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
        result.putParcelable("card", this.card as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(Card::class.java)) {
        result.putSerializable("card", this.card as Serializable?)
      }
      // LemiList follows the same rule as Post: Parcelable is tried first, then Serializable.
      if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
        result.putParcelable("list", this.list as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
        result.putSerializable("list", this.list as Serializable?)
      }
      result.putBoolean("hasAddButton", this.hasAddButton)
      result.putBoolean("cameFromMap", this.cameFromMap)
      result.putBoolean("isCustomCard", this.isCustomCard)
      return result
    }
  }

  private data class QrCodeToComments(
    val title: String,
    val listid: String,
    val cardid: String?,
    val remarkid: String? = null
  ) : NavDirections {
    override val actionId: Int = R.id.qrCodeToComments

    /**
     * Only title and listid are required. If cardid and remarkid are null, their keys are still
     * written, holding null.
     */
    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("title", this.title)
      result.putString("listid", this.listid)
      result.putString("cardid", this.cardid)
      result.putString("remarkid", this.remarkid)
      return result
    }
  }

  companion object {
    fun qrCodeToUser(username: String): NavDirections = QrCodeToUser(username)

    fun qrCodeToProfile(isUniversalPersonal: Boolean): NavDirections =
        QrCodeToProfile(isUniversalPersonal)

    fun qrCodeToWeb(url: String): NavDirections = QrCodeToWeb(url)

    /**
     * The defaults repeat those of QrCodeToList. scrollToCard has no default, so callers must pass
     * it, even as null.
     */
    fun qrCodeToList(
      listId: String,
      scrollToCard: String?,
      willScrollToFirst: Boolean = false,
      cityId: String? = null,
      countryId: String? = null,
      isProfile: Boolean = false
    ): NavDirections = QrCodeToList(listId, scrollToCard, willScrollToFirst, cityId, countryId,
        isProfile)

    fun qrCodeToPost(
      post: Post? = null,
      card: Card? = null,
      list: LemiList? = null,
      hasAddButton: Boolean = false,
      cameFromMap: Boolean = false,
      isCustomCard: Boolean = false
    ): NavDirections = QrCodeToPost(post, card, list, hasAddButton, cameFromMap, isCustomCard)

    fun qrCodeToComments(
      title: String,
      listid: String,
      cardid: String?,
      remarkid: String? = null
    ): NavDirections = QrCodeToComments(title, listid, cardid, remarkid)

    /**
     * The global functions return whatever MainDirections builds, so their action ids and argument
     * keys are decided there.
     */
    fun globalTerms(): NavDirections = MainDirections.globalTerms()

    fun globalCrop(width: Int, height: Int): NavDirections =
        MainDirections.globalCrop(width, height)

    fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

    fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

    /**
     * fromProfile defaults to false here, and the value is passed straight through to
     * MainDirections.
     */
    fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        MainDirections.globalLocationSettins(fromProfile)
  }
}
