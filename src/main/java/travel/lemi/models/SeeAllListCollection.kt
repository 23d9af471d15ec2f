/*
 * Holds one collection entry; liked defaults to false. Equality compares every field, but hashing
 * uses only _id.
 */
package travel.lemi.models

data class SeeAllListCollection(val _id: String,
                               val location: String,
                               val num_posts: Int,
                               val picture: String,
                               val title: String,
                               val liked: Boolean = false) {
    /**
     * Equal objects share _id, so this hash agrees with equals; entries differing only in title or
     * liked collide yet stay unequal.
     */
    override fun hashCode(): Int = (_id.hashCode() * 31)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SeeAllListCollection) return false

        if (_id != other._id) return false
        if (location != other.location) return false
        if (num_posts != other.num_posts) return false
        if (picture != other.picture) return false
        if (title != other.title) return false
        if (liked != other.liked) return false

        return true
    }
}
