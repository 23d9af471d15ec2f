/*
 * Holds a parcelable list of cards along with its owners, counters, privacy flags and per-card
 * lookup maps, and derives display and permission values from them. The permission checks compare
 * the signed-in user from Auth with the owner slots and collaborators. gsonPostProcess swaps
 * absent maps for empty ones. DIFF_CALLBACK lets RecyclerView adapters match items by _id and then
 * compare them by data-class equality.
 */
package travel.lemi.models

import android.content.Context
import android.os.Parcelable

import androidx.recyclerview.widget.DiffUtil

import java.util.Date

import kotlinx.parcelize.Parcelize

import travel.lemi.api.Auth
import travel.lemi.api.PostProcessable

@Parcelize
data class LemiList(
    var title: String,
    val _id: String,
    val placeholderColor: Int,
    val location: String,
    var picture: Picture?,
    var user: User?,
    val user2: User?,
    val user3: User?,
    val user4: User?,
    val essentials: Essentials?,
    val related: Related?,
    val longDescription: String?,
    var cards: List<Card>?,
    var liked: Boolean,
    var commented: Boolean,
    var num_likes: Int,
    var num_posts: Int?,
    var num_cards: Int?,
    var num_views: Int,
    var popularity: Int?,
    var num_views_web: Int,
    var num_remarks: Int,
    var collaborators: List<User>?,
    var writeupsById: HashMap<String, String>?,
    var genresById: HashMap<String, Genre?>,
    var userPhotosById: HashMap<String, List<Picture>>?,
    val updated: Date?,
    val created: Date?,
    val is_private: Boolean,
    val is_restricted: Boolean,
    var pinned: Boolean,
    val slug: String?,
    var postGenre: String?,
    var linkMetasById: HashMap<String, @JvmSuppressWildcards List<RichPreview>>?,
    var langsById: HashMap<String, String>?,
    var collaboratorsById: HashMap<String, String>?,
) : Parcelable, PostProcessable {

    val numberOfViewsFormatted: String
        get() {
            // App and web views are summed, so 999 shows as "999" while 1200 + 50 becomes 1.25 and
            // shows as "1.2K" (or "1,2K", since the format follows the default locale).
            val views = num_views + num_views_web
            return when {
                views < 1000 -> "$views"
                else -> String.format("%.1f", views.toDouble() / 1000.0) + "K"
            }
        }

    val usersAndCollaborators: List<User>
        get() {
            // Null owner slots are dropped and collaborators are appended after them, with no
            // de-duplication, so the same user can appear twice.
            return listOfNotNull(user, user2, user3, user4) + (collaborators ?: emptyList())
        }

    val privacy
        get(): ListPrivacy {
            // Private and restricted gives IsFollowing, private only gives IsMe, and any
            // non-private list is IsPublic whatever is_restricted holds.
            return if (is_private && is_restricted) ListPrivacy.IsFollowing
            else if (is_private) ListPrivacy.IsMe else ListPrivacy.IsPublic
        }

    val cardsOrEmpty
        get() = cards ?: emptyList()

    fun isCollaborative() : Boolean {
        // Counts entries of usersAndCollaborators, including duplicates.
        return usersAndCollaborators.size > 1
    }

    fun writeupFor(cardId: String) : String {
        // A missing map or a missing card id both give an empty string.
        return writeupsById?.get(cardId) ?: ""
    }

    infix fun commented(value: Boolean) = commented == value

    fun mine(context: Context): Boolean {
        val user = Auth.user(context)
        // Only the main owner slot is compared, so collaborators and the user2 to user4 slots
        // never count here.
        return this.user?._id == user?._id
    }

    fun isAccessible(context: Context): Boolean {
        val user = Auth.user(context)
        // The list is accessible when it is public, when it is private but restricted, or when the
        // signed-in user's id is among the owners and collaborators.
        val accessible = !is_private || is_restricted || usersAndCollaborators.map { it._id }
            .contains(user?._id)
        return accessible
    }

    fun mineOrCollaborator(context: Context): Boolean {
        val user = Auth.user(context)
        return usersAndCollaborators.map { it._id }.contains(user?._id)
    }

    /**
     * Replaces each null map with an empty HashMap, leaving present maps untouched.
     */
    override fun gsonPostProcess() {
        if (userPhotosById == null) userPhotosById = HashMap()
        if (writeupsById == null) writeupsById = HashMap()
        if (genresById == null) genresById = HashMap()
        if (linkMetasById == null) linkMetasById = HashMap()
        if (langsById == null) langsById = HashMap()
        if (collaboratorsById == null) collaboratorsById = HashMap()
    }

    override fun hashCode(): Int {
        // Hashes only _id, which stays consistent with the generated equals because equal lists
        // always share an _id.
        return _id.hashCode() * 31
    }

    companion object {

        var DIFF_CALLBACK: DiffUtil.ItemCallback<LemiList> =
            object : DiffUtil.ItemCallback<LemiList>() {
                // Identity is the _id, so an edited list is treated as the same item and rebound
                // rather than removed and reinserted.
                override fun areItemsTheSame(oldItem: LemiList, newItem: LemiList): Boolean {
                    return oldItem._id == newItem._id
                }

                override fun areContentsTheSame(oldItem: LemiList, newItem: LemiList): Boolean {
                    // Generated data-class equality compares every constructor property, so any
                    // change to a count, flag or map causes a rebind.
                    return oldItem == newItem
                }
            }
    }
}
