/*
 * Builds the navigation requests that lead away from the add-online-place screen, each as a
 * NavDirections pairing a fixed action id with a Bundle of arguments. Callers use only the
 * companion object's factory functions, which hide the two private data classes behind the
 * NavDirections interface. The global actions are handed straight to MainDirections, so this
 * screen can reach app-wide destinations with the same results. Each Bundle is rebuilt from the
 * stored fields whenever arguments is read, and its string keys must match the argument names the
 * destination reads.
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
 * The private constructor means the class is never instantiated; only its companion object is
 * used.
 */
class AddOnlinePlaceFragmentDirections private constructor() {

    /**
     * As a data class, two instances with the same field values compare equal. Its defaults leave
     * everything null or false except isEditList, which is true.
     */
    private data class AddOnlinePlaceToCreatePostDetailsFragment(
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

        override val actionId: Int =
            R.id.addOnlinePlaceToCreatePostDetailsFragment

        /**
         * The getter builds a new Bundle on every read, so editing one returned Bundle does not
         * change later reads.
         */
        override val arguments: Bundle

            @SuppressWarnings("deprecation")
            get() {
                val result = Bundle()
                result.putString("id", this.id)
                result.putString("postGenre", this.postGenre)
                // The check at runtime decides whether Card goes in as a Parcelable or a
                // Serializable. If Card is neither, no "card" key is written at all. A null card
                // still passes the nullable cast and is stored as null.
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
                // Every boolean is written every time, so the destination sees the default value,
                // such as isEditList true, even when the caller left it unset.
                result.putBoolean("isAddNew",this.isAddNew)
                return result
            }
    }

    /**
     * Unlike the other action, this one carries no strings, and all three of its flags default to
     * false.
     */
    private data class AddOnlinePlaceToPost(
        val post: Post? = null,
        val card: Card? = null,
        val list: LemiList? = null,
        val hasAddButton: Boolean = false,
        val cameFromMap: Boolean = false,
        val isCustomCard: Boolean = false

    ) : NavDirections {

        override val actionId: Int =
            R.id.addOnlinePlaceToPost

        override val arguments: Bundle

            @SuppressWarnings("deprecation")
            get() {
                val result = Bundle()
                // Post, Card and LemiList are each checked on their own, so one model may go in as
                // a Parcelable while another goes in as a Serializable.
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
                result.putBoolean("hasAddButton",this.hasAddButton)
                result.putBoolean("cameFromMap",this.cameFromMap)
                result.putBoolean("isCustomCard",this.isCustomCard)
                return result
            }
    }

    companion object {

        fun globalTerms() = MainDirections.globalTerms()

        fun globalCrop(width: Int, height: Int) =
            MainDirections.globalCrop(
                width,
                height
            )

        fun globalPrivacy() =  MainDirections.globalPrivacy()

        fun globalWeb(url: String) = MainDirections.globalWeb(url)

        /**
         * fromProfile defaults to false when the caller omits it.
         */
        fun globalLocationSettins(fromProfile: Boolean = false) =
            MainDirections.globalLocationSettins(fromProfile)

        /**
         * The defaults here match the data class's defaults. A call with no arguments therefore
         * yields a null id and postGenre, isEditList true, and the other four flags false.
         */
        fun addOnlinePlaceToCreatePostDetailsFragment(
            id: String? = null,
            postGenre: String? = null,
            card: Card? = null,
            isEditList: Boolean = true,
            list: LemiList? = null,
            isEditPost: Boolean = false,
            isPublished: Boolean = false,
            navigateUp: Boolean = false,
            isAddNew: Boolean = false
        ): NavDirections =
            AddOnlinePlaceToCreatePostDetailsFragment(
                id,
                postGenre,
                card,
                isEditList,
                list,
                isEditPost,
                isPublished,
                navigateUp,
                isAddNew
            )

        /**
         * The result is returned as NavDirections, which keeps the private class out of callers'
         * reach. Calling it with no arguments puts null models and three false flags in the
         * Bundle.
         */
        fun addOnlinePlaceToPost(
            post: Post? = null,
            card: Card? = null,
            list: LemiList? = null,
            hasAddButton: Boolean = false,
            cameFromMap: Boolean = false,
            isCustomCard: Boolean = false
        ): NavDirections =
            AddOnlinePlaceToPost(
                post,
                card,
                list,
                hasAddButton,
                cameFromMap,
                isCustomCard
            )
    }
}
