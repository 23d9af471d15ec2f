/*
 * Holds a suggested user with a mutual count and optional picture. followState and usernameat
 * derive display values; equality covers all six fields and hashing only _id.
 */
package travel.lemi.models

import travel.lemi.views.FollowState

data class Suggested(val _id: String,
                    val name: String,
                    val username: String,
                    val friendship: String?,
                    val mutual: Int,
                    val picture: Picture?) {
    override fun hashCode(): Int {
        return (_id.hashCode() * 31)
    }

    fun followState(): FollowState {
        return try {
            // Null friendship means NONE; text naming no FollowState constant is caught and also
            // gives NONE.
            FollowState.valueOf(friendship ?: "NONE")
        } catch (e: IllegalArgumentException) {
            FollowState.NONE
        }
    }

    fun usernameat(): String {
        // For username explorer this returns @explorer.
        return "@$username"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Suggested) return false

        if (_id != other._id) return false
        if (name != other.name) return false
        if (username != other.username) return false
        if (friendship != other.friendship) return false
        if (mutual != other.mutual) return false
        if (picture != other.picture) return false

        return true
    }
}
