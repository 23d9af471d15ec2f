/*
 * Builds the navigation actions that leave the feed screen for the Android Navigation component.
 * Each action pairs an action id with a Bundle of arguments. Callers use only the companion
 * factory functions, which build one of the private data classes and return it typed as
 * NavDirections; the navigator then reads actionId and arguments from it. Each arguments getter
 * builds a fresh Bundle on every read. Plain values go in with putString or putBoolean, and model
 * objects go in with putParcelable or putSerializable, chosen by a runtime type check. The last
 * few factories hand app-wide actions to MainDirections instead of defining their own classes.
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
import travel.lemi.models.ListSettingsMode
import travel.lemi.models.Post

/**
 * The private constructor leaves the companion object as the only entry point, so no instance of
 * the outer class is ever needed.
 */
class FeedFragmentDirections private constructor() {
    /**
     * Data class equality means two FeedToList values with identical arguments compare equal and
     * share a hash code. Only listId is non-null. scrollToCard must be passed but may be null, and
     * the other four have defaults.
     */
    private data class FeedToList(
        val listId: String, 
        val scrollToCard: String?,
        val willScrollToFirst: Boolean = false,
        val cityId: String? = null,
        val countryId: String? = null,
        val isProfile: Boolean = false
    ) : NavDirections {
        /**
         * actionId is fixed when the object is created, while arguments below is recomputed on
         * every access.
         */
        override val actionId: Int = R.id.feedToList

        /**
         * Each key is the string literal, not the property name. For example, listId goes under
         * "list_id" and willScrollToFirst under "will_scroll_to_first", while cityId keeps its own
         * spelling. Null strings are still stored as entries, so the key is present even when its
         * value is null.
         */
        override val arguments: Bundle get() = Bundle().apply {
                putString("list_id", this@FeedToList.listId)
                putBoolean("will_scroll_to_first", this@FeedToList.willScrollToFirst)
                putString("cityId", this@FeedToList.cityId)
                putString("countryId", this@FeedToList.countryId)
                putString("scroll_to_card", this@FeedToList.scrollToCard)
                putBoolean("isProfile", this@FeedToList.isProfile)
            }
    }

    /**
     * Every constructor parameter has a default. So feedToPost() with no arguments yields null
     * post, card and list (when those types pass the checks below) and three false flags.
     */
    private data class FeedToPost(
        val post: Post? = null, 
        val card: Card? = null, 
        val list: LemiList? = null,
        val hasAddButton: Boolean = false, 
        val cameFromMap: Boolean = false,
        val isCustomCard: Boolean = false
    ) : NavDirections {
        override val actionId: Int = R.id.feedToPost

        override val arguments: Bundle get() = Bundle().apply {
                
                // This check runs by reflection each time the bundle is built. It tests the Post
                // class itself, not the object, so a null post still takes the branch its class
                // qualifies for. Parcelable is tried first, so if Post implements both interfaces
                // it is stored as a Parcelable. If it implements neither, no "post" key is written
                // and no error is raised.
                if (Parcelable::class.java.isAssignableFrom(Post::class.java)) {
                    putParcelable("post", this@FeedToPost.post as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(Post::class.java)) {
                    putSerializable("post", this@FeedToPost.post as Serializable?)
                }
                
                // Card here and LemiList below follow the same two-step check, each under its own
                // key.
                if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
                    putParcelable("card", this@FeedToPost.card as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(Card::class.java)) {
                    putSerializable("card", this@FeedToPost.card as Serializable?)
                }
                
                if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
                    putParcelable("list", this@FeedToPost.list as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
                    putSerializable("list", this@FeedToPost.list as Serializable?)
                }
                putBoolean("hasAddButton", this@FeedToPost.hasAddButton)
                putBoolean("cameFromMap", this@FeedToPost.cameFromMap)
                putBoolean("isCustomCard", this@FeedToPost.isCustomCard)
            }
    }

    /**
     * Carries a single non-null username under the "username" key.
     */
    private data class FeedToUser(
        val username: String
    ) : NavDirections {
        override val actionId: Int = R.id.feedToUser

        override val arguments: Bundle get() = Bundle().apply {
                putString("username", this@FeedToUser.username)
            }
    }

    /**
     * The property names are lower-case "listid" and "cardid", and the keys match them exactly.
     * cardid and remarkid may be null, and remarkid defaults to null.
     */
    private data class FeedToComments(
        val title: String, 
        val listid: String, 
        val cardid: String?,
        val remarkid: String? = null
    ) : NavDirections {
        override val actionId: Int = R.id.feedToComments

        override val arguments: Bundle get() = Bundle().apply {
                putString("title", this@FeedToComments.title)
                putString("listid", this@FeedToComments.listid)
                putString("cardid", this@FeedToComments.cardid)
                putString("remarkid", this@FeedToComments.remarkid)
            }
    }

    /**
     * This is the only class with a non-null model argument, mode, which is why its type check
     * below ends in an exception instead of silently skipping the key.
     */
    private data class FeedToListSettings(
        val mode: ListSettingsMode, 
        val list: LemiList? = null,
        val listName: String? = null, 
        val cardID: String? = null
    ) : NavDirections {
        override val actionId: Int = R.id.feedToListSettings

        override val arguments: Bundle get() = Bundle().apply {
                
                // mode is cast without a nullable marker because the property cannot be null.
                if (Parcelable::class.java.isAssignableFrom(ListSettingsMode::class.java)) {
                    putParcelable("mode", this@FeedToListSettings.mode as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(ListSettingsMode::class.java)) {
                    // Java enums implement Serializable, so an enum type would be stored through
                    // this branch.
                    putSerializable("mode", this@FeedToListSettings.mode as Serializable)
                } else {
                    // Reached only when ListSettingsMode is neither Parcelable nor Serializable.
                    // The exception is raised when arguments is read, not when feedToListSettings
                    // is called.
                    throw UnsupportedOperationException(ListSettingsMode::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                
                // Here list is optional, so like the other nullable models it is simply left out
                // when its class fits neither interface.
                if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
                    putParcelable("list", this@FeedToListSettings.list as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
                    putSerializable("list", this@FeedToListSettings.list as Serializable?)
                }
                // listName and cardID are written even when null.
                putString("listName", this@FeedToListSettings.listName)
                putString("cardID", this@FeedToListSettings.cardID)
            }
    }

    /**
     * All three arguments have defaults, so this action can carry a null genre, a null list and
     * isAddNew set to false.
     */
    private data class FeedToSelectPlace(
        val postGenre: String? = null, 
        val list: LemiList? = null,
        val isAddNew: Boolean = false
    ) : NavDirections {
        override val actionId: Int = R.id.feedToSelectPlace

        override val arguments: Bundle get() = Bundle().apply {
                putString("postGenre", this@FeedToSelectPlace.postGenre)
                
                if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
                    putParcelable("list", this@FeedToSelectPlace.list as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
                    putSerializable("list", this@FeedToSelectPlace.list as Serializable?)
                }
                putBoolean("isAddNew", this@FeedToSelectPlace.isAddNew)
            }
    }

    /**
     * Unlike most flags in this file, isFromProfile and isFromList default to true, so leaving
     * them out passes true rather than false.
     */
    private data class FeedToTutorialListsName(
        val isFromProfile: Boolean = true, 
        val isFromList: Boolean = true,
        val card: Card? = null
    ) : NavDirections {
        override val actionId: Int = R.id.feedToTutorialListsName

        override val arguments: Bundle get() = Bundle().apply {
                putBoolean("isFromProfile", this@FeedToTutorialListsName.isFromProfile)
                putBoolean("isFromList", this@FeedToTutorialListsName.isFromList)
                
                if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
                    putParcelable("card", this@FeedToTutorialListsName.card as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(Card::class.java)) {
                    putSerializable("card", this@FeedToTutorialListsName.card as Serializable?)
                }
            }
    }

    /**
     * openTab defaults to null, which is still stored under "openTab".
     */
    private data class FeedToSearch(
        val openTab: String? = null
    ) : NavDirections {
        override val actionId: Int = R.id.feedToSearch

        override val arguments: Bundle get() = Bundle().apply {
                putString("openTab", this@FeedToSearch.openTab)
            }
    }

    /**
     * isUniversalPersonal has no default, so callers must always choose it.
     */
    private data class FeedToProfile(
        val isUniversalPersonal: Boolean
    ) : NavDirections {
        override val actionId: Int = R.id.feedToProfile

        override val arguments: Bundle get() = Bundle().apply {
                putBoolean("isUniversalPersonal", this@FeedToProfile.isUniversalPersonal)
            }
    }

    /**
     * FeedToDeal, FeedToBooking and FeedToWeb share the same shape, a single non-null url under
     * the "url" key, and differ only in actionId.
     */
    private data class FeedToDeal(
        val url: String
    ) : NavDirections {
        override val actionId: Int = R.id.feedToDeal

        override val arguments: Bundle get() = Bundle().apply {
                putString("url", this@FeedToDeal.url)
            }
    }

    private data class FeedToBooking(
        val url: String
    ) : NavDirections {
        override val actionId: Int = R.id.feedToBooking

        override val arguments: Bundle get() = Bundle().apply {
                putString("url", this@FeedToBooking.url)
            }
    }

    private data class FeedToWeb(
        val url: String
    ) : NavDirections {
        override val actionId: Int = R.id.feedToWeb

        override val arguments: Bundle get() = Bundle().apply {
                putString("url", this@FeedToWeb.url)
            }
    }

    /**
     * Both strings must be passed, and they are stored under snake_case keys, "original_text" and
     * "auto_translated_text", that differ from the property names.
     */
    private data class FeedToTranslationImprovement(
        val originalText: String, 
        val autoTranslatedText: String
    ) : NavDirections {
        override val actionId: Int = R.id.feedToTranslationImprovement

        override val arguments: Bundle get() = Bundle().apply {
                putString("original_text", this@FeedToTranslationImprovement.originalText)
                putString("auto_translated_text", this@FeedToTranslationImprovement.autoTranslatedText)
            }
    }

    /**
     * location must be passed, and filterCities defaults to false.
     */
    private data class FeedToCitySearch(
        val location: String, 
        val filterCities: Boolean = false
    ) : NavDirections {
        override val actionId: Int = R.id.feedToCitySearch

        override val arguments: Bundle get() = Bundle().apply {
                putString("location", this@FeedToCitySearch.location)
                putBoolean("filterCities", this@FeedToCitySearch.filterCities)
            }
    }

    /**
     * purchaseId must be passed but may be null, and gemtoggle is the only parameter with a
     * default.
     */
    private data class FeedToCoupon(
        val id: String, 
        val purchaseId: String?,
        val gemtoggle: Boolean = false
    ) : NavDirections {
        override val actionId: Int = R.id.feedToCoupon

        override val arguments: Bundle get() = Bundle().apply {
                putString("id", this@FeedToCoupon.id)
                putString("purchaseId", this@FeedToCoupon.purchaseId)
                putBoolean("gemtoggle", this@FeedToCoupon.gemtoggle)
            }
    }

    /**
     * id is nullable but has no default, so callers must pass it explicitly even when it is null.
     */
    private data class FeedToProductDetails(
        val id: String?
    ) : NavDirections {
        override val actionId: Int = R.id.feedToProductDetails

        override val arguments: Bundle get() = Bundle().apply {
                putString("id", this@FeedToProductDetails.id)
            }
    }

    /**
     * There are nine arguments, all with defaults, and isEditList is the only one whose default is
     * true.
     */
    private data class FeedToCreatePostDetails(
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
        override val actionId: Int = R.id.feedToCreatePostDetails

        /**
         * Keys match the property names one for one. card and list go through the same
         * Parcelable-then-Serializable check as elsewhere and are skipped when neither interface
         * fits.
         */
        override val arguments: Bundle get() = Bundle().apply {
                putString("id", this@FeedToCreatePostDetails.id)
                putString("postGenre", this@FeedToCreatePostDetails.postGenre)
                
                if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
                    putParcelable("card", this@FeedToCreatePostDetails.card as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(Card::class.java)) {
                    putSerializable("card", this@FeedToCreatePostDetails.card as Serializable?)
                }
                putBoolean("isEditList", this@FeedToCreatePostDetails.isEditList)
                
                if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
                    putParcelable("list", this@FeedToCreatePostDetails.list as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
                    putSerializable("list", this@FeedToCreatePostDetails.list as Serializable?)
                }
                putBoolean("isEditPost", this@FeedToCreatePostDetails.isEditPost)
                putBoolean("isPublished", this@FeedToCreatePostDetails.isPublished)
                putBoolean("navigateUp", this@FeedToCreatePostDetails.navigateUp)
                putBoolean("isAddNew", this@FeedToCreatePostDetails.isAddNew)
            }
    }

    /**
     * Each factory repeats its data class's parameter order and defaults and passes the arguments
     * by position. Reordering a class's properties without reordering the matching call would
     * silently swap values of the same type.
     */
    companion object {
        /**
         * The return type is NavDirections, which keeps the private class hidden from callers.
         */
        fun feedToList(
            listId: String, 
            scrollToCard: String?,
            willScrollToFirst: Boolean = false,
            cityId: String? = null,
            countryId: String? = null,
            isProfile: Boolean = false
        ): NavDirections = FeedToList(listId, scrollToCard, willScrollToFirst, cityId, countryId, isProfile)
        
        fun feedToPost(
            post: Post? = null, 
            card: Card? = null, 
            list: LemiList? = null, 
            hasAddButton: Boolean = false,
            cameFromMap: Boolean = false, 
            isCustomCard: Boolean = false
        ): NavDirections = FeedToPost(post, card, list, hasAddButton, cameFromMap, isCustomCard)
        
        fun feedToUser(username: String): NavDirections = FeedToUser(username)
        /**
         * Example: feedToComments("Trip", "L1", null) yields title "Trip", listid "L1", and null
         * for both cardid and remarkid.
         */
        fun feedToComments(title: String, listid: String, cardid: String?, remarkid: String? = null): NavDirections = FeedToComments(title, listid, cardid, remarkid)
        fun feedToListSettings(
            mode: ListSettingsMode, 
            list: LemiList? = null, 
            listName: String? = null, 
            cardID: String? = null
        ): NavDirections = FeedToListSettings(mode, list, listName, cardID)
        
        fun feedToSelectPlace(
            postGenre: String? = null, 
            list: LemiList? = null,
            isAddNew: Boolean = false
        ): NavDirections = FeedToSelectPlace(postGenre, list, isAddNew)
        
        fun feedToTutorialListsName(
            isFromProfile: Boolean = true, 
            isFromList: Boolean = true,
            card: Card? = null
        ): NavDirections = FeedToTutorialListsName(isFromProfile, isFromList, card)
        
        fun feedToSearch(openTab: String? = null): NavDirections = FeedToSearch(openTab)
        fun feedToProfile(isUniversalPersonal: Boolean): NavDirections = FeedToProfile(isUniversalPersonal)
        fun feedToDeal(url: String): NavDirections = FeedToDeal(url)
        fun feedToBooking(url: String): NavDirections = FeedToBooking(url)
        fun feedToWeb(url: String): NavDirections = FeedToWeb(url)
        
        fun feedToTranslationImprovement(
            originalText: String, 
            autoTranslatedText: String
        ): NavDirections = FeedToTranslationImprovement(originalText, autoTranslatedText)
        
        fun feedToCitySearch(
            location: String, 
            filterCities: Boolean = false
        ): NavDirections = FeedToCitySearch(location, filterCities)
        
        fun feedToCoupon(id: String, purchaseId: String?, gemtoggle: Boolean = false): NavDirections = FeedToCoupon(id, purchaseId, gemtoggle)
        fun feedToProductDetails(id: String?): NavDirections = FeedToProductDetails(id)
        
        /**
         * Six of these arguments are Boolean. Swapping isEditList and isEditPost in either list
         * would exchange their meanings without any compile error.
         */
        fun feedToCreatePostDetails(
            id: String? = null, 
            postGenre: String? = null,
            card: Card? = null, 
            isEditList: Boolean = true, 
            list: LemiList? = null, 
            isEditPost: Boolean = false,
            isPublished: Boolean = false, 
            navigateUp: Boolean = false, 
            isAddNew: Boolean = false
        ): NavDirections = FeedToCreatePostDetails(
            id, postGenre, card, isEditList, list, isEditPost, isPublished, navigateUp, isAddNew
        )
        
        /**
         * These global actions are not built here; each returns whatever MainDirections builds for
         * the same arguments.
         */
        fun globalTerms(): NavDirections = MainDirections.globalTerms()
        /**
         * width and height are passed on unchanged, with no range check at this level.
         */
        fun globalCrop(width: Int, height: Int): NavDirections = MainDirections.globalCrop(width, height)
        fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()
        fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)
        
        /**
         * fromProfile is always passed explicitly, so when a caller leaves it out, this wrapper's
         * default of false is what MainDirections receives.
         */
        fun globalLocationSettins(fromProfile: Boolean = false): NavDirections = MainDirections.globalLocationSettins(fromProfile)
    }
}
