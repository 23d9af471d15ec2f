/*
 * Builds the navigation directions that leave the deal screen. dealToPost wraps an optional post,
 * card and list, plus three flags, in a NavDirections object whose argument bundle is assembled
 * only when it is read. The global functions return whatever MainDirections creates. The private
 * constructor leaves the companion functions as the only entry point.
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

public class DealFragmentDirections private constructor() {
  /**
   * Immutable holder for the six arguments; as a data class, two instances with equal values
   * compare equal.
   */
  private data class DealToPost(
    public val post: Post? = null,
    public val card: Card? = null,
    public val list: LemiList? = null,
    public val hasAddButton: Boolean = false,
    public val cameFromMap: Boolean = false,
    public val isCustomCard: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.dealToPost

    /**
     * Each model type is tested first for Parcelable, then for Serializable, and its value is
     * written under its key with the matching putter. A type that is neither is left out of the
     * bundle, and a null value is still written because the casts target nullable types.
     */
    @Suppress("CHECKCAST")
    override val arguments: Bundle
      get() {
        val result = Bundle()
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
        // All three flags are always written, as false when the caller leaves them at their
        // defaults.
        result.putBoolean("hasAddButton", this.hasAddButton)
        result.putBoolean("cameFromMap", this.cameFromMap)
        result.putBoolean("isCustomCard", this.isCustomCard)
        return result
      }
  }

  public companion object {
    public fun dealToPost(
      post: Post? = null,
      card: Card? = null,
      list: LemiList? = null,
      hasAddButton: Boolean = false,
      cameFromMap: Boolean = false,
      isCustomCard: Boolean = false,
    ): NavDirections = DealToPost(post, card, list, hasAddButton, cameFromMap, isCustomCard)

    /**
     * These global actions carry no deal data and forward unchanged to MainDirections.
     */
    public fun globalTerms(): NavDirections = MainDirections.globalTerms()

    public fun globalCrop(width: Int, height: Int): NavDirections = MainDirections.globalCrop(width,
        height)

    public fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

    public fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

    public fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        MainDirections.globalLocationSettins(fromProfile)
  }
}
