/*
 * A parcelable user profile model, with defaults for most optional fields. After Gson fills it,
 * gsonPostProcess clears placeholder emails. Helper methods derive the follow state, admin role
 * and whether this is the signed-in user (via Auth). The companion builds placeholder header rows.
 */
package travel.lemi.models

import android.content.Context
import android.os.Parcelable
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import travel.lemi.api.Auth
import travel.lemi.api.PostProcessable
import travel.lemi.views.FollowState

@Parcelize
data class User(
    val _id: String,
    val name: String,
    val username: String,
    var picture: Picture?,
    var email: String?,
    var phone_country: String?,
    var phone_number: String?,
    val bio: String?,
    val patron_status: String? = "",
    val num_following: Int,
    val num_followers: Int,
    var collections: List<LemiList>?,
    val friendship: String?, // FollowState
    val role: String?,
    val vanity: Vanity?,
    val ambassador: Boolean?,
    var isUniversal: Boolean?,
    val blocked: Boolean,

    val pronouns: String? = "",
    val birthdayMonth: Int? = 0,
    val gems: Int? = 0,
    val birthdayDay: Int? = 0,
    val isHeader: Boolean = false,
    val isFromRecentChat: Boolean = false,
    val lastMessage: String? = "",
    val social_facebook : String? = "",
    val social_instagram : String? = "",
    val social_linkedin : String? = "",
    val social_pinterest : String? = "",
    val social_snapchat : String? = "",
    val social_tiktok : String? = "",
    val social_twitter : String? = "",
    val social_website: String? = "",
    val social_youtube: String? = "",
    var home_city:  City? = null,
    var additional_cities: List<City>? = listOf(),
    val isBusiness: Boolean ,
    var coverPhoto : Picture?,
    val business_cards :List<Card>? = listOf(),
    val business_products: List<Product>? = listOf(),
    val business_pictures: List<Picture>? = listOf(),
    val profile_theme: String? = "",
    var cometChatUid: String? = "",
    val business_plan: String? = "",
    val stories: List<Story>? = emptyList(),
) : Parcelable, PostProcessable {
    // The call forms many screens use for the two flags.
    @JvmName("isBusinessCall") fun isBusiness(): Boolean = isBusiness
    // Without the JvmName renames, each function would compile to the same JVM name as its
    // property getter and clash.
    @JvmName("isUniversalCall") fun isUniversal(): Boolean? = isUniversal

    // Drop placeholder addresses coming from the server
    override fun gsonPostProcess() {
        if (email != null && email?.endsWith("@example.com") == true) {
            email = null
        }
    }


    // Declared outside the constructor, so it is left out of the parcel, equals and copy, and is
    // false again after unparceling.
    @IgnoredOnParcel
    var isChecked: Boolean = false
    fun usernameat(): String = "@$username"
    fun followState(): FollowState {
        // A null friendship becomes NONE, and any string that is not a constant name falls to NONE
        // through the catch.
        return try {
            FollowState.valueOf(friendship ?: "NONE")
        } catch (e: IllegalArgumentException) {
            FollowState.NONE
        }
    }

    fun isAdmin(): Boolean {
        // Exact, case-sensitive match, so "Admin" does not count.
        return role == "curator" || role == "editor" || role == "admin" || role == "superadmin"
    }

    // Hashes only _id while the generated equals compares every constructor field, so equal users
    // still share a hash.
    override fun hashCode(): Int =
        _id.hashCode() * 31


    fun isFinds(): Boolean {
        return username == "finds.city" || username == "lemi.travel" || username == "lemi"
    }

    fun isMe(context: Context): Boolean {
        // False when no user is signed in, because the null from the safe call never equals a
        // non-null _id.
        return Auth.user(context)?._id == _id
    }

    companion object {
        /**
         * The positional arguments put id and header into _id and name, blank the username, and
         * zero both counts.
         */
        fun createHeader(id: String, header: String): User {
            return User(
                id, header, "", null, null, null, null, null,"",
                0, 0, null, null, null, null, false, false,
                false,
                isHeader = true,
                home_city = null, additional_cities = listOf(),
                isBusiness = false,
                coverPhoto = null, business_cards = listOf()
            )
        }
    }
}
