/*
 * Builds the navigation actions that lead away from the edit-details screen. Three private
 * NavDirections data classes each pair a fixed action id with a Bundle of arguments, and the
 * companion object's factories are the only way to create them. Each arguments getter builds a
 * fresh Bundle every time it is read. Card and LemiList values go in as Parcelable when those
 * types implement it, and otherwise as Serializable. The global actions are forwarded unchanged to
 * MainDirections.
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

/**
 * The private constructor means no instance is ever made, so callers reach the actions only
 * through the companion functions.
 */
class EditDetailsFragmentDirections private constructor() {
  /**
   * Every field has a default, so the factory can be called with no arguments, and as a data class
   * two actions with equal fields compare equal.
   */
  private data class EditDetailsToCreatePostDetails(
    val id: String? = null,
    val postGenre: String? = null,
    val card: Card? = null,
    val isEditList: Boolean = true,
    val list: LemiList? = null,
    val isEditPost: Boolean = false,
    val isPublished: Boolean = false,
    val navigateUp: Boolean = false,
    val isAddNew: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.editDetailsToCreatePostDetails

    /**
     * Nullable strings are written even when null, so the key is present with a null value rather
     * than missing.
     */
    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("id", this.id)
      result.putString("postGenre", this.postGenre)
      // The check runs against the Card class, not the value, so a null card still takes the
      // Parcelable or Serializable branch. If Card implements neither, the card key is left out
      // here without error, unlike in the other two actions.
      if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
        result.putParcelable("card", this.card as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(Card::class.java)) {
        result.putSerializable("card", this.card as Serializable?)
      }
      result.putBoolean("isEditList", this.isEditList)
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
   * Requires a non-null card, unlike the create-post action, so the card put below never writes
   * null.
   */
  private data class EditDetailsToSelectCategories(
    val card: Card,
    val isEditPost: Boolean = false,
    val list: LemiList? = null
  ) : NavDirections {
    override val actionId: Int = R.id.editDetailsToSelectCategories

    override val arguments: Bundle get() {
      val result = Bundle()
      if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
        result.putParcelable("card", this.card as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(Card::class.java)) {
        result.putSerializable("card", this.card as Serializable)
      } else {
        // Reached only when Card implements neither interface, and it is thrown when arguments is
        // read, not when the action is built.
        throw UnsupportedOperationException(Card::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      result.putBoolean("isEditPost", this.isEditPost)
      // A null list is still put under the list key, since the branch depends only on the LemiList
      // class.
      if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
        result.putParcelable("list", this.list as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
        result.putSerializable("list", this.list as Serializable?)
      }
      return result
    }
  }

  /**
   * Builds the same three keys in the same order as the select-categories action and differs only
   * in its action id.
   */
  private data class EditDetailsToEditDetailsPhone(
    val card: Card,
    val isEditPost: Boolean = false,
    val list: LemiList? = null
  ) : NavDirections {
    override val actionId: Int = R.id.editDetailsToEditDetailsPhone

    override val arguments: Bundle get() {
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
      return result
    }
  }

  companion object {
    /**
     * The defaults mirror the data class, so editDetailsToCreatePostDetails(id = "x") yields
     * isEditList true, the other four flags false, and null postGenre, card and list.
     */
    fun editDetailsToCreatePostDetails(
      id: String? = null,
      postGenre: String? = null,
      card: Card? = null,
      isEditList: Boolean = true,
      list: LemiList? = null,
      isEditPost: Boolean = false,
      isPublished: Boolean = false,
      navigateUp: Boolean = false,
      isAddNew: Boolean = false
    ): NavDirections = EditDetailsToCreatePostDetails(id, postGenre, card, isEditList, list,
        isEditPost, isPublished, navigateUp, isAddNew)

    fun editDetailsToSelectCategories(
      card: Card,
      isEditPost: Boolean = false,
      list: LemiList? = null
    ): NavDirections = EditDetailsToSelectCategories(card, isEditPost, list)

    fun editDetailsToEditDetailsPhone(
      card: Card,
      isEditPost: Boolean = false,
      list: LemiList? = null
    ): NavDirections = EditDetailsToEditDetailsPhone(card, isEditPost, list)

    /**
     * Returns the action MainDirections builds, adding no arguments of its own.
     */
    fun globalTerms(): NavDirections = MainDirections.globalTerms()

    fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

    /**
     * Width and height pass through to MainDirections unchanged.
     */
    fun globalCrop(width: Int, height: Int): NavDirections = MainDirections.globalCrop(width,
        height)

    /**
     * The fromProfile default of false is applied here before delegating.
     */
    fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        MainDirections.globalLocationSettins(fromProfile)

    fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)
  }
}
