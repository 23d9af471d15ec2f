/*
 * Builds the navigation requests for leaving the place-selection screen. Each companion function
 * wraps its arguments in a private immutable data class that implements NavDirections, and that
 * class pairs a fixed action id with a Bundle built from its properties. Callers only ever get the
 * NavDirections interface, so the concrete classes stay hidden. The receiving screen must read the
 * same string keys that the getters write. The global functions build nothing here and return
 * whatever MainDirections gives for the same inputs.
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
 * The private constructor leaves the companion object as the only way in, so this class is never
 * instantiated.
 */
class SelectPlaceFragmentDirections private constructor() {
  private data class SelectPlaceToCitySearch(
    public val location: String,
    public val filterCities: Boolean = false
  ) : NavDirections {
    public override val actionId: Int = R.id.selectPlaceToCitySearch

    /**
     * A fresh Bundle is built on every read of arguments, so two reads give separate objects. Both
     * keys are always written, with filterCities false unless the caller passes it.
     */
    public override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("location", this.location)
      result.putBoolean("filterCities", this.filterCities)
      return result
    }
  }

  /**
   * isEditList is the only flag here that defaults to true, so a call with no arguments still
   * sends isEditList=true and every other flag false.
   */
  private data class SelectPlaceToCreatePostDetails(
    public val id: String? = null,
    public val postGenre: String? = null,
    public val card: Card? = null,
    public val isEditList: Boolean = true,
    public val list: LemiList? = null,
    public val isEditPost: Boolean = false,
    public val isPublished: Boolean = false,
    public val navigateUp: Boolean = false,
    public val isAddNew: Boolean = false
  ) : NavDirections {
    public override val actionId: Int = R.id.selectPlaceToCreatePostDetails

    public override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("id", this.id)
      result.putString("postGenre", this.postGenre)
      // The storage method is chosen by checking the Card class, not the card value. Parcelable is
      // tried first, so a type that implements both goes through putParcelable. If Card implements
      // neither, no "card" key is written at all. The nullable cast lets a null card through,
      // which stores a null value under the key.
      if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
        result.putParcelable("card", this.card as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(Card::class.java)) {
        result.putSerializable("card", this.card as Serializable?)
      }
      result.putBoolean("isEditList", this.isEditList)
      // This follows the same type check as card. A LemiList that is neither Parcelable nor
      // Serializable leaves the "list" key absent, which differs from it being present and null.
      if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
        result.putParcelable("list", this.list as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
        result.putSerializable("list", this.list as Serializable?)
      }
      result.putBoolean("isEditPost", this.isEditPost)
      result.putBoolean("isPublished", this.isPublished)
      result.putBoolean("navigateUp", this.navigateUp)
      result.putBoolean("isAddNew", this.isAddNew)
      return result
    }
  }

  /**
   * All three object arguments are optional. All three Boolean flags are written even when false,
   * so the receiver always finds them.
   */
  private data class SelectPlaceToPost(
    public val post: Post? = null,
    public val card: Card? = null,
    public val list: LemiList? = null,
    public val hasAddButton: Boolean = false,
    public val cameFromMap: Boolean = false,
    public val isCustomCard: Boolean = false
  ) : NavDirections {
    public override val actionId: Int = R.id.selectPlaceToPost

    public override val arguments: Bundle get() {
      val result = Bundle()
      // Post follows the same Parcelable-then-Serializable order. A null post still writes the key
      // when the type matches.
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
      result.putBoolean("hasAddButton", this.hasAddButton)
      result.putBoolean("cameFromMap", this.cameFromMap)
      result.putBoolean("isCustomCard", this.isCustomCard)
      return result
    }
  }

  /**
   * isSearch is the only argument without a default and must always be supplied. Everything else
   * falls back to null or false.
   */
  private data class SelectPlaceToCustomLocation(
    public val isSearch: Boolean,
    public val placeName: String? = null,
    public val address: String? = null,
    public val isCustomCard: Boolean = false,
    public val isSelectPlace: Boolean = false,
    public val postGenre: String? = null,
    public val list: LemiList? = null
  ) : NavDirections {
    public override val actionId: Int = R.id.selectPlaceToCustomLocation

    public override val arguments: Bundle get() {
      val result = Bundle()
      // putString accepts null, so a missing placeName or address still produces the key with a
      // null value rather than leaving it out.
      result.putString("placeName", this.placeName)
      result.putString("address", this.address)
      result.putBoolean("isSearch", this.isSearch)
      result.putBoolean("isCustomCard", this.isCustomCard)
      result.putBoolean("isSelectPlace", this.isSelectPlace)
      result.putString("postGenre", this.postGenre)
      if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
        result.putParcelable("list", this.list as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
        result.putSerializable("list", this.list as Serializable?)
      }
      return result
    }
  }

  /**
   * title and fromSearch are required, while list and postGenre may be null and are written as
   * null under their keys.
   */
  private data class SelectPlaceToAddOnlinePlace(
    public val title: String,
    public val fromSearch: Boolean,
    public val list: LemiList? = null,
    public val isSelectPlace: Boolean = false,
    public val postGenre: String? = null
  ) : NavDirections {
    public override val actionId: Int = R.id.selectPlaceToAddOnlinePlace

    public override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("title", this.title)
      result.putBoolean("fromSearch", this.fromSearch)
      if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
        result.putParcelable("list", this.list as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
        result.putSerializable("list", this.list as Serializable?)
      }
      result.putBoolean("isSelectPlace", this.isSelectPlace)
      result.putString("postGenre", this.postGenre)
      return result
    }
  }

  public companion object {
    /**
     * Because the returned object is a data class, two calls with equal arguments produce
     * destinations that compare equal and share a hash code.
     */
    public fun selectPlaceToCitySearch(location: String, filterCities: Boolean = false):
        NavDirections = SelectPlaceToCitySearch(location, filterCities)

    /**
     * Arguments are forwarded by position. Reordering the constructor parameters would silently
     * swap same-typed values, such as the several Booleans, without a compile error.
     */
    public fun selectPlaceToCreatePostDetails(
      id: String? = null,
      postGenre: String? = null,
      card: Card? = null,
      isEditList: Boolean = true,
      list: LemiList? = null,
      isEditPost: Boolean = false,
      isPublished: Boolean = false,
      navigateUp: Boolean = false,
      isAddNew: Boolean = false,
    ): NavDirections = SelectPlaceToCreatePostDetails(id, postGenre, card, isEditList, list,
        isEditPost, isPublished, navigateUp, isAddNew)

    /**
     * Every parameter has a default, so a call with no arguments navigates with null post, card
     * and list and all flags false.
     */
    public fun selectPlaceToPost(
      post: Post? = null,
      card: Card? = null,
      list: LemiList? = null,
      hasAddButton: Boolean = false,
      cameFromMap: Boolean = false,
      isCustomCard: Boolean = false,
    ): NavDirections = SelectPlaceToPost(post, card, list, hasAddButton, cameFromMap, isCustomCard)

    public fun selectPlaceToCustomLocation(
      isSearch: Boolean,
      placeName: String? = null,
      address: String? = null,
      isCustomCard: Boolean = false,
      isSelectPlace: Boolean = false,
      postGenre: String? = null,
      list: LemiList? = null,
    ): NavDirections = SelectPlaceToCustomLocation(isSearch, placeName, address, isCustomCard,
        isSelectPlace, postGenre, list)

    public fun selectPlaceToAddOnlinePlace(
      title: String,
      fromSearch: Boolean,
      list: LemiList? = null,
      isSelectPlace: Boolean = false,
      postGenre: String? = null,
    ): NavDirections = SelectPlaceToAddOnlinePlace(title, fromSearch, list, isSelectPlace, postGenre)

    /**
     * This delegates to MainDirections, so the action id and arguments come from there rather than
     * from this class.
     */
    public fun globalTerms(): NavDirections = MainDirections.globalTerms()

    /**
     * width and height are passed through unchanged, with no range check here.
     */
    public fun globalCrop(width: Int, height: Int): NavDirections = MainDirections.globalCrop(width,
        height)

    public fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

    public fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

    /**
     * fromProfile defaults to false here and is passed straight to MainDirections under the same
     * function name.
     */
    public fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        MainDirections.globalLocationSettins(fromProfile)
  }
}
