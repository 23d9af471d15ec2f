/*
 * Builds the navigation actions that leave the read-more story screen, each a NavDirections that
 * pairs a destination action id with a Bundle of arguments. The constructor and the action classes
 * are private, so callers get directions only through the companion factories. Each action class
 * builds a new Bundle every time arguments is read. The global actions come from MainDirections,
 * so their ids and keys are set there.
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

class ReadMoreStoryFragmentDirections private constructor() {
    private data class ReadMoreStoryToGlobalWeb(val url: String) : NavDirections {
        override val actionId: Int = R.id.readMoreStoryToGlobalWeb

        /**
         * The key "url" must match the argument name the destination reads.
         */
        override val arguments: Bundle get() {
            val result = Bundle()
            result.putString("url", this.url)
            return result
        }
    }

    private data class ReadMoreStoryToPost(
        val post: Post? = null,
        val card: Card? = null,
        val list: LemiList? = null,
        val hasAddButton: Boolean = false,
        val cameFromMap: Boolean = false,
        val isCustomCard: Boolean = false
    ) : NavDirections {
        override val actionId: Int = R.id.readMoreStoryToPost

        override val arguments: Bundle get() {
            val result = Bundle()
            // The type check runs at runtime, and Parcelable wins if Post is both. If Post is
            // neither, the "post" key is left out instead of failing. A null post is still stored
            // under the key, because the casts accept null.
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
            // The flags are always written, so readMoreStoryToPost() with no arguments gives three
            // false flags, plus null or absent post, card and list.
            result.putBoolean("hasAddButton", this.hasAddButton)
            result.putBoolean("cameFromMap", this.cameFromMap)
            result.putBoolean("isCustomCard", this.isCustomCard)
            return result
        }
    }

    private data class ReadMoreStoryToMapView(val card: Card) : NavDirections {
        override val actionId: Int = R.id.readMoreStoryToMapView

        override val arguments: Bundle get() {
            val result = Bundle()
            // Here card is non-null and cast without "?". If Card is neither type, the exception
            // is thrown when arguments is read, not when the directions are created.
            if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
                result.putParcelable("card", this.card as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(Card::class.java)) {
                result.putSerializable("card", this.card as Serializable)
            } else {
                throw UnsupportedOperationException(Card::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            return result
        }
    }

    /**
     * Each default argument here matches the action class's default, so leaving a parameter out
     * gives the same Bundle as passing the default.
     */
    companion object {
        fun readMoreStoryToGlobalWeb(url: String): NavDirections = ReadMoreStoryToGlobalWeb(url)

        fun readMoreStoryToPost(
            post: Post? = null,
            card: Card? = null,
            list: LemiList? = null,
            hasAddButton: Boolean = false,
            cameFromMap: Boolean = false,
            isCustomCard: Boolean = false
        ): NavDirections = ReadMoreStoryToPost(post, card, list, hasAddButton, cameFromMap,
                isCustomCard)

        fun readMoreStoryToMapView(card: Card): NavDirections = ReadMoreStoryToMapView(card)

        /**
         * These delegate unchanged to MainDirections, so any change to their ids or argument keys
         * is made there.
         */
        fun globalTerms(): NavDirections = MainDirections.globalTerms()

        fun globalCrop(width: Int, height: Int): NavDirections = MainDirections.globalCrop(width,
                height)

        fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

        fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

        /**
         * fromProfile defaults to false and is passed through as is.
         */
        fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
                MainDirections.globalLocationSettins(fromProfile)
    }
}
