/*
 * Holds one feed post, which can be passed between Android components as a Parcelable and compared
 * in lists through its diff callback. Most helpers classify the post against the viewer: type()
 * sorts the author into me, lemi, following or everyone. The pin name and pin color are both
 * derived from that classification, so changing type() changes both. Other helpers filter posts by
 * category or genre and pick the posted/updated string resource.
 */
package travel.lemi.models

import android.content.Context
import android.os.Parcelable
import androidx.recyclerview.widget.DiffUtil
import java.util.Date
import kotlinx.parcelize.Parcelize
import travel.lemi.R
import travel.lemi.api.Auth

@Parcelize
data class Post(
    val _id: String,
    val user: User?,
    var relatedCollection: LemiList,
    var relatedCard: Card,
    val writeup: String?,
    var translatedWriteup: String? = null,
    var genre: Genre = Genre.WISHLIST,
    val created: Date? = null,
    val updated: Date? = null,
    val date: String? = null,
    val pictures: List<Picture>? = null,
    val coupons: List<OfferUser>? = null,
    var products: List<Product>? = null,
    var picture: Picture? = null,
    val num_saves: Int = 0,
    var num_likes: Int = 0,
    var num_remarks: Int = 0,
    val filters2: List<String>? = null,
    var commented: Boolean = false,
    var liked: Boolean = false,
    var location: GeoLocation? = null,
    val isUpdate: Boolean? = null,
    val lang: String? = null,
    var linkMetas: List<RichPreview>? = null
) : Parcelable {

    /**
     * The hash uses only the id, while data class equality compares every constructor property, so
     * equal posts always hash alike.
     */
    override fun hashCode(): Int {
        return _id.hashCode() * 31
    }

    fun pinName(me: User, friends: List<User>): String {

        val pinBase = pinBaseName(me, friends)

        // Only the first filter is used: for example, ["Coffee & Tea"] becomes "coffeetea", and a
        // "me" post then gets "yellow_coffeetea"; a null or empty filter list gives
        // "yellow_blank".
        val category: String =
            if (filters2?.isNotEmpty() == true) {
                val c = filters2[0]
                c.toLowerCase().replace(" ", "").replace("&", "")
            } else {
                "blank"
            }

        return "${pinBase}_$category"
    }

    /**
     * Compares the author's id with the id of the user from Auth for this context.
     */
    fun mine(context: Context): Boolean {
        return user?._id == Auth.user(context)?._id
    }

    fun text(): Int {
        // A null isUpdate counts as a new post, so the posted string is picked.
        return if (isUpdate == true) {
            when (genre) {
                Genre.WISHLIST -> {
                    R.string.updated_wishlist
                }
                Genre.MEMORY -> {
                    R.string.updated_memory
                }
                Genre.RECOMMENDATION -> {
                    R.string.updated_recommendation
                }
            }
        } else {
            when (genre) {
                Genre.WISHLIST -> {
                    R.string.posted_wishlist
                }
                Genre.MEMORY -> {
                    R.string.posted_memory
                }
                Genre.RECOMMENDATION -> {
                    R.string.posted_recommendation
                }
            }
        }

    }

    fun type(me: User, friends: List<User>): String {
        // Order matters: a viewer's own post is "me" even if their username is "lemi", and a lemi
        // post is never "following". A post without a user is "everyone".
        user?.also {
            when {
                me._id == it._id -> return TYPE_ME
                it.username == TYPE_LEMI -> return TYPE_LEMI
                // Membership is checked by id, so friend objects need not be the same instances.
                friends.map { friend -> friend._id }.contains(it._id) -> return TYPE_FOLLOWING
                else -> return TYPE_EVERYONE
            }
        }

        return TYPE_EVERYONE
    }

    fun hasCategory(otherFilters: List<String>): Boolean {
        // An empty filter list means no filtering, so every post matches.
        if (otherFilters.isEmpty()) {
            return true
        }
        val _filters = filters2
        if (_filters.isNullOrEmpty()) {
            return false
        }
        // Matches when any one of the post's filters is in the requested list; values are compared
        // exactly, with no case folding.
        for (it in _filters) {
            if (otherFilters.contains(it)) return true
        }
        return false
    }

    private fun pinBaseName(me: User, friends: List<User>): String {
        // Anything other than me, lemi or following falls back to the community pin.
        when (type(me, friends)) {
            TYPE_ME -> return PIN_ME
            TYPE_LEMI -> return PIN_LEMI
            TYPE_FOLLOWING -> return PIN_FOLLOWING
        }
        return PIN_COMMUNITY
    }

    fun color(me: User, friends: List<User>): String {
        return when (type(me, friends)) {
            TYPE_ME -> "#FFCE35"
            TYPE_LEMI -> "#00CB4A"
            TYPE_FOLLOWING -> "#FF368B"
            else -> "#3FA5FF"
        }
    }

    /**
     * An empty list matches every post; otherwise the genre's value string must be listed exactly.
     */
    fun hasGenre(singleGenre: List<String>): Boolean {
        if (singleGenre.isEmpty()) {
            return true
        }
        return singleGenre.contains(genre.value)
    }

    companion object {

        const val TYPE_ME = "me"
        const val TYPE_LEMI = "lemi"
        const val TYPE_FOLLOWING = "following"
        const val TYPE_EVERYONE = "everyone"

        const val PIN_ME = "yellow"
        const val PIN_LEMI = "green"
        const val PIN_FOLLOWING = "pink"
        const val PIN_COMMUNITY = "blue"

        const val TYPE_EAT = "Eat"
        const val TYPE_DRINK = "Drink"
        const val TYPE_COFFEE_TEA = "Coffee & Tea"

        const val TYPE_SLEEP = "Sleep"
        const val TYPE_RELAX = "Relax"

        const val TYPE_SEE = "See"
        const val TYPE_SHOP = "Shop"
        const val TYPE_ACTIVITIES = "Activities"
        const val TYPE_OUTDOORS = "Outdoors"

        const val TYPE_WISHLIST = "wishlist"
        const val TYPE_MEMORY = "memory"
        const val TYPE_RECOMMENDED = "recommendation"

        var DIFF_CALLBACK: DiffUtil.ItemCallback<Post> =
            object : DiffUtil.ItemCallback<Post>() {

                // Posts are the same item when their ids match, so an edited post updates in place
                // rather than being removed and re-added.
                override fun areItemsTheSame(
                    oldItem: Post,
                    newItem: Post
                ): Boolean {
                    return oldItem._id == newItem._id
                }

                override fun areContentsTheSame(
                    oldItem: Post,
                    newItem: Post
                ): Boolean {
                    // Data class equality includes mutable fields such as liked and num_likes, so
                    // toggling a like changes the contents and the row is rebound.
                    return oldItem == newItem
                }
            }
    }
}
