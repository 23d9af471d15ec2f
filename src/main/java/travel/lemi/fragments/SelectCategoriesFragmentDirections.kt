/*
 * Builds the navigation actions that can start from the category-selection screen. The single
 * local action pairs R.id.selectCategoriesToEditDetails with a Bundle holding a card, an edit
 * flag, an optional list and two optional strings. The other factory methods forward to
 * MainDirections unchanged. The private constructor leaves the companion as the only way in.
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

class SelectCategoriesFragmentDirections private constructor() {
    /**
     * This class is private, so callers only receive it typed as NavDirections through
     * selectCategoriesToEditDetails.
     */
    private data class SelectCategoriesToEditDetails(
        val card: Card,
        val isEditPost: Boolean = false,
        val list: LemiList? = null,
        val categories: String? = null,
        val categoriesId: String? = null
    ) : NavDirections {
        override val actionId: Int = R.id.selectCategoriesToEditDetails

        /**
         * The Bundle is rebuilt each time arguments is read. It throws if Card implements neither
         * Parcelable nor Serializable, and it leaves out "list" when LemiList implements neither.
         */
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
            // A null string is still put under its key, so "categories" and "categoriesId" are
            // always present in the result.
            result.putString("categories", this.categories)
            result.putString("categoriesId", this.categoriesId)
            return result
        }
    }

    companion object {
        fun selectCategoriesToEditDetails(
            card: Card,
            isEditPost: Boolean = false,
            list: LemiList? = null,
            categories: String? = null,
            categoriesId: String? = null
        ): NavDirections = SelectCategoriesToEditDetails(card, isEditPost,
                list, categories, categoriesId)

        /**
         * These methods let this screen reach the global actions under the same names, with their
         * arguments passed through as given.
         */
        fun globalTerms(): NavDirections = MainDirections.globalTerms()

        fun globalCrop(width: Int, height: Int): NavDirections =
                MainDirections.globalCrop(width, height)

        fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

        fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

        /**
         * When omitted, fromProfile is false.
         */
        fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
                MainDirections.globalLocationSettins(fromProfile)
    }
}
