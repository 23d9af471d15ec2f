/*
 * Builds the navigation actions that leave the list-map screen. Each companion factory wraps its
 * arguments in a private NavDirections value. That value's actionId picks the destination, and its
 * arguments getter packs the fields into a fresh Bundle under fixed string keys, which the
 * receiving screen must read back by the same names. The global* factories hand off to
 * MainDirections instead of defining actions here. The private constructor leaves the companion
 * functions as the only entry point.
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

class ListMapFragmentDirections private constructor() {
  companion object {
    /**
     * Every parameter is optional and the defaults match those of ListMapToPost, so omitting an
     * argument here gives the same Bundle as omitting it in the data class.
     */
    fun listMapToPost(
      post: Post? = null,
      card: Card? = null,
      list: LemiList? = null,
      hasAddButton: Boolean = false,
      cameFromMap: Boolean = false,
      isCustomCard: Boolean = false
    ): NavDirections = ListMapToPost(post, card, list, hasAddButton, cameFromMap, isCustomCard)

    /**
     * hotel may be null, but list and cards must be given.
     */
    fun listMapToEditHotel(
      list: LemiList,
      hotel: Card?,
      cards: Array<Card>
    ): NavDirections = ListMapToEditHotel(list, hotel, cards)

    fun listMapToEditListOrder(list: LemiList, cards: Array<Card>): NavDirections =
        ListMapToEditListOrder(list, cards)

    fun listMapToUser(username: String): NavDirections = ListMapToUser(username)

    fun listMapToProfile(isUniversalPersonal: Boolean): NavDirections =
        ListMapToProfile(isUniversalPersonal)

    fun listMapToWeb(url: String): NavDirections = ListMapToWeb(url)

    /**
     * These forward to MainDirections, so their action ids and argument keys are defined there
     * rather than in this class.
     */
    fun globalTerms(): NavDirections = MainDirections.globalTerms()

    fun globalCrop(
      width: Int,
      height: Int
    ): NavDirections = MainDirections.globalCrop(width, height)

    fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

    fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

    /**
     * Only fromProfile is forwarded, and omitting it passes false.
     */
    fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        MainDirections.globalLocationSettins(fromProfile)
  }

  private data class ListMapToPost(
    val post: Post? = null,
    val card: Card? = null,
    val list: LemiList? = null,
    val hasAddButton: Boolean = false,
    val cameFromMap: Boolean = false,
    val isCustomCard: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.listMapToPost

    @Suppress("CAST_NEVER_SUCCEEDS")
    override val arguments: Bundle get() {
      val result = Bundle()
      // Each object argument is stored as Parcelable when its class implements Parcelable,
      // otherwise as Serializable. The check is on the declared class, not the value, so a null
      // post is still written under its key. If the class implements neither, the key is left out.
      if (Parcelable::class.java.isAssignableFrom(Post::class.java)) {
        result.putParcelable("post", this.post as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(Post::class.java)) {
        result.putSerializable("post", this.post as Serializable?)
      }
      if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
        result.putParcelable("card", this.card as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(Card::class.java)) {
        result.putSerializable("card", this.card as Serializable?)
      }
      if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
        result.putParcelable("list", this.list as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
        result.putSerializable("list", this.list as Serializable?)
      }
      // The flags are always written, so an unset flag arrives as false, not as a missing key.
      result.putBoolean("hasAddButton", this.hasAddButton)
      result.putBoolean("cameFromMap", this.cameFromMap)
      result.putBoolean("isCustomCard", this.isCustomCard)
      return result
    }
  }

  private data class ListMapToEditHotel(
    val list: LemiList,
    val hotel: Card?,
    val cards: Array<Card>
  ) : NavDirections {
    override val actionId: Int = R.id.listMapToEditHotel

    @Suppress("CAST_NEVER_SUCCEEDS")
    override val arguments: Bundle get() {
      val result = Bundle()
      // Here a class that is neither Parcelable nor Serializable throws
      // UnsupportedOperationException instead of its key being skipped.
      if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
        result.putParcelable("list", this.list as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
        result.putSerializable("list", this.list as Serializable)
      } else {
        throw UnsupportedOperationException(LemiList::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
        // The cast keeps the nullable type, so a null hotel is stored as a null value under
        // "hotel".
        result.putParcelable("hotel", this.hotel as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(Card::class.java)) {
        result.putSerializable("hotel", this.hotel as Serializable?)
      } else {
        throw UnsupportedOperationException(Card::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      // putParcelableArray takes only arrays of Parcelable, so this line compiles only while Card
      // implements Parcelable.
      result.putParcelableArray("cards", this.cards)
      return result
    }
  }

  private data class ListMapToEditListOrder(
    val list: LemiList,
    val cards: Array<Card>
  ) : NavDirections {
    override val actionId: Int = R.id.listMapToEditListOrder

    @Suppress("CAST_NEVER_SUCCEEDS")
    override val arguments: Bundle get() {
      val result = Bundle()
      // Same rule as in ListMapToEditHotel: if list cannot be stored, the exception is thrown
      // before cards is added.
      if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
        result.putParcelable("list", this.list as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
        result.putSerializable("list", this.list as Serializable)
      } else {
        throw UnsupportedOperationException(LemiList::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      result.putParcelableArray("cards", this.cards)
      return result
    }
  }

  private data class ListMapToUser(
    val username: String
  ) : NavDirections {
    override val actionId: Int = R.id.listMapToUser

    override val arguments: Bundle get() {
      val result = Bundle()
      // A String needs no type check, so it goes straight into the Bundle under "username".
      result.putString("username", this.username)
      return result
    }
  }

  private data class ListMapToProfile(
    val isUniversalPersonal: Boolean
  ) : NavDirections {
    override val actionId: Int = R.id.listMapToProfile

    override val arguments: Bundle get() {
      val result = Bundle()
      // Written unconditionally, so the resulting Bundle always holds this key.
      result.putBoolean("isUniversalPersonal", this.isUniversalPersonal)
      return result
    }
  }

  private data class ListMapToWeb(
    val url: String
  ) : NavDirections {
    override val actionId: Int = R.id.listMapToWeb

    override val arguments: Bundle get() {
      val result = Bundle()
      // Same pattern as ListMapToUser, with url as the only key.
      result.putString("url", this.url)
      return result
    }
  }
}
