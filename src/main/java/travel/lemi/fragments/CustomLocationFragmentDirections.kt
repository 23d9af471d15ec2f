/*
 * Builds the navigation actions that leave the custom-location screen. Each companion factory
 * wraps its arguments in a private NavDirections data class. That class pairs a fixed destination
 * action id with an arguments getter that copies every field into a fresh Bundle under literal
 * string keys, which the receiving screen must read back by the same names. Global actions are
 * passed straight through to MainDirections. The outer class has a private constructor, so callers
 * reach it only through its companion functions.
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

class CustomLocationFragmentDirections private constructor() {
    /**
     * Being a data class, two instances built with the same arguments compare equal, and equal
     * directions always produce the same Bundle contents.
     */
    private data class CustomLocationToCustomLocationSearch(
        val address: String? = null,
        val placeName: String? = null,
        val isSelectPlace: Boolean = false,
        val postGenre: String? = null
    ) : NavDirections {
        override val actionId: Int = R.id.customLocationToCustomLocationSearch

        override val arguments: Bundle
            get() {
                // A new Bundle is built on every read of arguments, so changing one returned
                // Bundle does not affect later reads. Null strings are stored under their key as
                // null values rather than being omitted.
                val result = Bundle()
                result.putString("address", this.address)
                result.putString("placeName", this.placeName)
                result.putBoolean("isSelectPlace", this.isSelectPlace)
                result.putString("postGenre", this.postGenre)
                return result
            }
    }

    private data class CustomLocationToPost(
        val post: Post? = null,
        val card: Card? = null,
        val list: LemiList? = null,
        val hasAddButton: Boolean = false,
        val cameFromMap: Boolean = false,
        val isCustomCard: Boolean = false
    ) : NavDirections {
        override val actionId: Int = R.id.customLocationToPost

        override val arguments: Bundle
            get() {
                val result = Bundle()
                // The type check runs at runtime and picks Parcelable first, then Serializable. If
                // Post implemented neither, no "post" key would be written and the destination
                // would see the argument as absent. The nullable cast lets a null post be stored
                // without a cast failure.
                if (Parcelable::class.java.isAssignableFrom(Post::class.java)) {
                    result.putParcelable("post", this.post as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(Post::class.java)) {
                    result.putSerializable("post", this.post as Serializable?)
                }
                // Card is checked the same way, with Parcelable preferred over Serializable; a
                // null card is stored as a null entry under "card".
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
                // The three flags are always written, so the destination gets false rather than a
                // missing key when the caller leaves them at their defaults.
                result.putBoolean("hasAddButton", this.hasAddButton)
                result.putBoolean("cameFromMap", this.cameFromMap)
                result.putBoolean("isCustomCard", this.isCustomCard)
                return result
            }
    }

    /**
     * This action carries the most arguments of the three, mixing strings, the card and list
     * objects, and six Boolean flags.
     */
    private data class CustomLocationToCreatePostDetails(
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
        override val actionId: Int = R.id.customLocationToCreatePostDetails

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("id", this.id)
                result.putString("postGenre", this.postGenre)
                if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
                    result.putParcelable("card", this.card as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(Card::class.java)) {
                    result.putSerializable("card", this.card as Serializable?)
                }
                // isEditList defaults to true here and in the factory, unlike every other flag in
                // this class, so omitting it still puts true into the Bundle.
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

    companion object {
        /**
         * The factory defaults repeat the data class defaults, so calling with no arguments yields
         * a bundle of nulls and false.
         */
        fun customLocationToCustomLocationSearch(
            address: String? = null,
            placeName: String? = null,
            isSelectPlace: Boolean = false,
            postGenre: String? = null
        ): NavDirections = CustomLocationToCustomLocationSearch(address, placeName, isSelectPlace,
                postGenre)

        fun customLocationToPost(
            post: Post? = null,
            card: Card? = null,
            list: LemiList? = null,
            hasAddButton: Boolean = false,
            cameFromMap: Boolean = false,
            isCustomCard: Boolean = false
        ): NavDirections = CustomLocationToPost(post, card, list, hasAddButton, cameFromMap,
                isCustomCard)

        /**
         * Parameter order must match the data class constructor, because the call passes them by
         * position. Swapping two Boolean parameters would compile but send the wrong flags.
         */
        fun customLocationToCreatePostDetails(
            id: String? = null,
            postGenre: String? = null,
            card: Card? = null,
            isEditList: Boolean = true,
            list: LemiList? = null,
            isEditPost: Boolean = false,
            isPublished: Boolean = false,
            navigateUp: Boolean = false,
            isAddNew: Boolean = false
        ): NavDirections = CustomLocationToCreatePostDetails(id, postGenre, card, isEditList, list,
                isEditPost, isPublished, navigateUp, isAddNew)

        /**
         * These delegate to MainDirections, so their action ids and argument keys come from that
         * class and not from this file.
         */
        fun globalTerms(): NavDirections = MainDirections.globalTerms()

        fun globalCrop(width: Int, height: Int): NavDirections = MainDirections.globalCrop(width,
                height)

        fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

        fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

        /**
         * The function name keeps the MainDirections name exactly as it is spelled there, so the
         * delegation resolves.
         */
        fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
                MainDirections.globalLocationSettins(fromProfile)
    }
}
