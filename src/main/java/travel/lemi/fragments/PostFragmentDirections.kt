/*
 * Builds the navigation actions that lead away from the post screen, each as a NavDirections value
 * that pairs a destination action id with a Bundle of arguments. Callers go through the companion
 * factory functions, which pass their parameters unchanged into a private data class. That class
 * holds the values and builds a new Bundle each time its arguments property is read. Model objects
 * are put in as Parcelable when their class implements it, otherwise as Serializable, chosen by a
 * runtime class check. The global functions at the end hand off to MainDirections rather than
 * defining actions here.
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
import travel.lemi.models.ListMeta
import travel.lemi.models.ListSettingsMode
import travel.lemi.models.Post

/**
 * The private constructor means no instance is ever made; the companion object is the only way in,
 * and each factory returns the NavDirections interface, so callers never see the concrete action
 * classes.
 */
class PostFragmentDirections private constructor() {
    /**
     * Being a data class, two actions built with the same title, list, card and remark ids compare
     * equal, which lets callers compare directions by value instead of by identity.
     */
    private data class PostToComments(
        val title: String,
        val listid: String,
        val cardid: String?,
        val remarkid: String? = null
    ) : NavDirections {
        override val actionId: Int = R.id.postToComments

        /**
         * A getter rather than a stored Bundle, so every read yields a separate Bundle and changes
         * made by one reader never leak into the next.
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("title", this.title)
                result.putString("listid", this.listid)
                // putString keeps a null value, so a null cardid or remarkid still creates its
                // key; the receiver finds the key present with a null value rather than missing.
                result.putString("cardid", this.cardid)
                result.putString("remarkid", this.remarkid)
                return result
            }
    }

    /**
     * Argument keys here mix snake_case (list_id, will_scroll_to_first, scroll_to_card) and
     * camelCase (cityId, countryId, isProfile); each key string must match what the receiving
     * screen reads, so rename a key only together with its reader.
     */
    private data class PostToList(
        val listId: String,
        val scrollToCard: String?,
        val willScrollToFirst: Boolean = false,
        val cityId: String? = null,
        val countryId: String? = null,
        val isProfile: Boolean = false
    ) : NavDirections {
        override val actionId: Int = R.id.postToList

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("list_id", this.listId)
                // Booleans are always written, including their false defaults, so the receiver
                // gets an explicit false for each flag.
                result.putBoolean("will_scroll_to_first", this.willScrollToFirst)
                result.putString("cityId", this.cityId)
                result.putString("countryId", this.countryId)
                result.putString("scroll_to_card", this.scrollToCard)
                result.putBoolean("isProfile", this.isProfile)
                return result
            }
    }

    /**
     * Every field has a default, so postToPost() with no arguments is allowed: it yields null
     * post, card and list entries plus three false flags.
     */
    private data class PostToPost(
        val post: Post? = null,
        val card: Card? = null,
        val list: LemiList? = null,
        val hasAddButton: Boolean = false,
        val cameFromMap: Boolean = false,
        val isCustomCard: Boolean = false
    ) : NavDirections {
        override val actionId: Int = R.id.postToPost

        override val arguments: Bundle
            get() {
                val result = Bundle()
                // Class.isAssignableFrom asks whether Post implements Parcelable; Parcelable is
                // tried first and Serializable only when it fails. The cast to a nullable type
                // lets a null post pass the cast and be stored as a null value under the key.
                if (Parcelable::class.java.isAssignableFrom(Post::class.java)) {
                    result.putParcelable("post", this.post as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(Post::class.java)) {
                    result.putSerializable("post", this.post as Serializable?)
                }

                // When a nullable model class is neither Parcelable nor Serializable, this
                // if/else-if simply skips the key; only the required, non-null fields further down
                // throw in that case.
                if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
                    result.putParcelable("card", this.card as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(Card::class.java)) {
                    result.putSerializable("card", this.card as Serializable?)
                }

                // Same check for LemiList; the Card and LemiList checks are repeated in several
                // actions below, so a change to how one model type is written has to be made in
                // each place.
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

    // Action to navigate to a user profile by username
    private data class PostToUser(
        val username: String
    ) : NavDirections {
        /**
         * The username goes under the key username with no check, so an empty string is passed
         * through as is.
         */
        override val actionId: Int = R.id.postToUser
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("username", this.username)
                return result
            }
    }
    
    /**
     * Carries a single flag with no default; the factory below forces callers to choose it.
     */
    private data class PostToProfile(
        val isUniversalPersonal: Boolean
    ) : NavDirections {
        override val actionId: Int = R.id.postToProfile
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putBoolean("isUniversalPersonal", this.isUniversalPersonal)
                return result
            }
    }
    
    /**
     * Both flags default to true, unlike most flags in this file, so a caller who leaves them out
     * sends true for each.
     */
    private data class PostToTutorialListsName(
        val isFromProfile: Boolean = true,
        val isFromList: Boolean = true,
        val card: Card? = null
    ) : NavDirections {
        override val actionId: Int = R.id.postToTutorialListsName
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putBoolean("isFromProfile", this.isFromProfile)
                result.putBoolean("isFromList", this.isFromList)
                if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
                    result.putParcelable("card", this.card as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(Card::class.java)) {
                    result.putSerializable("card", this.card as Serializable?)
                }
                return result
            }
    }

    /**
     * mode is the only required, non-null field; list, listName and cardID may all be null and are
     * still written under their keys.
     */
    private data class PostToListSettings(
        val mode: ListSettingsMode,
        val list: LemiList? = null,
        val listName: String? = null,
        val cardID: String? = null
    ) : NavDirections {
        override val actionId: Int = R.id.postToListSettings

        override val arguments: Bundle
            get() {
                val result = Bundle()
                // A Kotlin enum class extends java.lang.Enum, which implements Serializable, so an
                // enum mode not implementing Parcelable takes the putSerializable branch; the
                // error message names Enum for that reason.
                if (Parcelable::class.java.isAssignableFrom(ListSettingsMode::class.java)) {
                    result.putParcelable("mode", this.mode as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(ListSettingsMode::class.java)) {
                    result.putSerializable("mode", this.mode as java.io.Serializable)
                } else {
                    // Thrown when arguments is read, not when the action is built, so a mode type
                    // that is neither Parcelable nor Serializable fails only at navigation time.
                    throw UnsupportedOperationException(ListSettingsMode::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }

                if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
                    result.putParcelable("list", this.list as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
                    result.putSerializable("list", this.list as Serializable?)
                }

                result.putString("listName", this.listName)
                result.putString("cardID", this.cardID)
                return result
            }
    }

    /**
     * PostToDeal, PostToBooking and PostToWeb carry the same url argument and differ only in
     * action id; being different classes, PostToDeal with some url never equals PostToBooking with
     * that same url.
     */
    private data class PostToDeal(
        val url: String
    ) : NavDirections {
        override val actionId: Int = R.id.postToDeal

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("url", this.url)
                return result
            }
    }

    private data class PostToBooking(
        val url: String
    ) : NavDirections {
        override val actionId: Int = R.id.postToBooking

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("url", this.url)
                return result
            }
    }

    private data class PostToWeb(
        val url: String
    ) : NavDirections {
        override val actionId: Int = R.id.postToWeb

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("url", this.url)
                return result
            }
    }

    /**
     * Unlike the nullable model fields above, list and meta are required here, so the else
     * branches throw instead of skipping the key.
     */
    private data class PostToListMap(
        val list: LemiList,
        val meta: ListMeta,
        val cardId: String?
    ) : NavDirections {
        override val actionId: Int = R.id.postToListMap

        override val arguments: Bundle
            get() {
                val result = Bundle()
                if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
                    // The cast is to non-null Parcelable because the field type cannot be null.
                    result.putParcelable("list", this.list as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
                    result.putSerializable("list", this.list as java.io.Serializable)
                } else {
                    throw UnsupportedOperationException(LemiList::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }

                if (Parcelable::class.java.isAssignableFrom(ListMeta::class.java)) {
                    result.putParcelable("meta", this.meta as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(ListMeta::class.java)) {
                    result.putSerializable("meta", this.meta as java.io.Serializable)
                } else {
                    throw UnsupportedOperationException(ListMeta::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }

                // cardId may be null; putString then stores the key with a null value.
                result.putString("cardId", this.cardId)
                return result
            }
    }

    private data class PostToCardChangesSuggestions(
        val cardId: String
    ) : NavDirections {
        /**
         * The single card id is written under cardId with no check, so an empty string is passed
         * through unchanged.
         */
        override val actionId: Int = R.id.postToCardChangesSuggestions

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("cardId", this.cardId)
                return result
            }
    }

    /**
     * Both texts are required and go under snake_case keys, original_text and
     * auto_translated_text.
     */
    private data class PostToTranslationImprovement(
        val originalText: String,
        val autoTranslatedText: String
    ) : NavDirections {
        override val actionId: Int = R.id.postToTranslationImprovement

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("original_text", this.originalText)
                result.putString("auto_translated_text", this.autoTranslatedText)
                return result
            }
    }

    /**
     * purchaseId may be null, while gemtoggle falls back to false when the caller leaves it out.
     */
    private data class PostToCoupon(
        val id: String,
        val purchaseId: String?,
        val gemtoggle: Boolean = false
    ) : NavDirections {
        override val actionId: Int = R.id.postToCoupon

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("id", this.id)
                result.putString("purchaseId", this.purchaseId)
                result.putBoolean("gemtoggle", this.gemtoggle)
                return result
            }
    }

    /**
     * The card is required; a Card class that is neither Parcelable nor Serializable makes reading
     * arguments throw.
     */
    private data class PostToMapView(
        val card: Card
    ) : NavDirections {
        override val actionId: Int = R.id.postToMapView

        override val arguments: Bundle
            get() {
                val result = Bundle()
                if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
                    result.putParcelable("card", this.card as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(Card::class.java)) {
                    result.putSerializable("card", this.card as java.io.Serializable)
                } else {
                    throw UnsupportedOperationException(Card::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }

                return result
            }
    }

    /**
     * Of the five flags, isEditList alone defaults to true; the rest default to false. For
     * example, postToCreatePostDetails(id = "a") yields id a, null postGenre, card and list,
     * isEditList true and the other four flags false.
     */
    private data class PostToCreatePostDetails(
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
        override val actionId: Int = R.id.postToCreatePostDetails

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("id", this.id)
                result.putString("postGenre", this.postGenre)
                // Parcelable is tried first for Card, then Serializable, the same order used
                // everywhere else in this file.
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
     * Each factory's defaults mirror those of its data class, so leaving out an argument here
     * gives the same value the class would use.
     */
    companion object {
        /**
         * remarkid is the only optional argument; title, listid and cardid must always be given,
         * though cardid may be null.
         */
        fun postToComments(
            title: String,
            listid: String,
            cardid: String?,
            remarkid: String? = null
        ): NavDirections = PostToComments(
 	    title, listid, cardid, remarkid
        )

        /**
         * scrollToCard has no default, so callers must pass it explicitly even when it is null.
         */
        fun postToList(
            listId: String,
            scrollToCard: String?,
            willScrollToFirst: Boolean = false,
            cityId: String? = null,
            countryId: String? = null,
            isProfile: Boolean = false
        ): NavDirections = PostToList(
 	    listId, scrollToCard, willScrollToFirst, cityId, countryId,
            isProfile
        )

        /**
         * Parameters are passed by position, so their order must stay in step with the PostToPost
         * constructor.
         */
        fun postToPost(
            post: Post? = null,
            card: Card? = null,
            list: LemiList? = null,
            hasAddButton: Boolean = false,
            cameFromMap: Boolean = false,
            isCustomCard: Boolean = false
        ): NavDirections = PostToPost(
 	    post, card, list, hasAddButton, cameFromMap, isCustomCard
        )

        // Action function for navigating to a user profile
        fun postToUser(username: String): NavDirections = PostToUser(username)
        
        /**
         * Takes the flag by position and wraps it with no defaulting.
         */
        fun postToProfile(isUniversalPersonal: Boolean): NavDirections = PostToProfile(isUniversalPersonal)
        
        /**
         * Returns an action with isFromProfile and isFromList both true and no card when called
         * with no arguments.
         */
        fun postToTutorialListsName(
            isFromProfile: Boolean = true,
            isFromList: Boolean = true,
            card: Card? = null
        ): NavDirections = PostToTutorialListsName(isFromProfile, isFromList, card)

        /**
         * The mode is checked only when arguments is read, not here.
         */
        fun postToListSettings(
            mode: ListSettingsMode,
            list: LemiList? = null,
            listName: String? = null,
            cardID: String? = null
        ): NavDirections = PostToListSettings(
 	    mode, list, listName, cardID
        )

        /**
         * The url is wrapped without any parsing or checking.
         */
        fun postToDeal(url: String): NavDirections = PostToDeal(url)

        fun postToBooking(url: String): NavDirections = PostToBooking(url)

        fun postToWeb(url: String): NavDirections = PostToWeb(url)

        /**
         * Requires non-null list and meta; a nullable cardId is passed through.
         */
        fun postToListMap(
            list: LemiList,
            meta: ListMeta,
            cardId: String?
        ): NavDirections = PostToListMap(
 	    list, meta, cardId
        )

        fun postToCardChangesSuggestions(cardId: String): NavDirections = PostToCardChangesSuggestions(cardId)

        /**
         * Both strings are required and keep their order: originalText first, autoTranslatedText
         * second.
         */
        fun postToTranslationImprovement(originalText: String, autoTranslatedText: String): NavDirections =
            PostToTranslationImprovement(originalText, autoTranslatedText)

        /**
         * Wraps id and purchaseId as given; gemtoggle defaults to false when left out.
         */
        fun postToCoupon(
            id: String,
            purchaseId: String?,
            gemtoggle: Boolean = false
        ): NavDirections = PostToCoupon(
 	    id, purchaseId, gemtoggle)

        /**
         * Requires a non-null card, matching the non-null field in PostToMapView.
         */
        fun postToMapView(card: Card): NavDirections = PostToMapView(card)

        /**
         * Passes all nine parameters by position, so adding or reordering a field in
         * PostToCreatePostDetails means updating this call in step.
         */
        fun postToCreatePostDetails(
            id: String? = null,
            postGenre: String? = null,
            card: Card? = null,
            isEditList: Boolean = true,
            list: LemiList? = null,
            isEditPost: Boolean = false,
            isPublished: Boolean = false,
            navigateUp: Boolean = false,
            isAddNew: Boolean = false
        ): NavDirections = PostToCreatePostDetails(
 	    id, postGenre, card, isEditList, list, isEditPost, isPublished,
            navigateUp, isAddNew
        )
        
        /**
         * The global functions build no actions here; they return whatever MainDirections
         * produces, so their action ids and argument keys are defined there.
         */
        fun globalTerms(): NavDirections = MainDirections.globalTerms()

        /**
         * width and height are passed unchanged, with no range check in this file.
         */
        fun globalCrop(width: Int, height: Int): NavDirections = MainDirections.globalCrop(width, height)

        fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

        fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

        /**
         * fromProfile defaults to false before being handed to MainDirections.
         */
        fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
            MainDirections.globalLocationSettins(fromProfile)
    }
}
