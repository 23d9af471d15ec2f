/*
 * Builds the navigation requests that leave the map screen. Each companion factory wraps its
 * arguments in a private data class that implements NavDirections, which is what Navigation's
 * navigate call accepts. Each class pairs a fixed action id with a Bundle whose string keys the
 * destination must read back exactly. Actions with no arguments use ActionOnlyNavDirections, and
 * global actions are handed to MainDirections. Being data classes, two requests built from equal
 * arguments compare equal.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.google.android.gms.maps.model.LatLng
import java.io.Serializable
import travel.lemi.MainDirections
import travel.lemi.R
import travel.lemi.models.Card
import travel.lemi.models.LemiList
import travel.lemi.models.Post

/**
 * The private constructor leaves the companion factories as the only entry point.
 */
class MapFragmentDirections private constructor() {
    private data class MapToCitySearch(val location: String, val filterCities: Boolean = false) : NavDirections {
        override val actionId = R.id.mapToCitySearch

        /**
         * The getter builds a new Bundle on every read, so changing one returned Bundle never
         * affects the next read.
         */
        override val arguments: Bundle
            get() = Bundle().apply {
                putString("location", this@MapToCitySearch.location)
                putBoolean("filterCities", this@MapToCitySearch.filterCities)
            }
    }

    /**
     * Every parameter has a default, so a caller can supply any mix of post, card and list.
     */
    private data class MapToPost(val post: Post? = null, val card: Card? = null, val list: LemiList? = null, val hasAddButton: Boolean = false, val cameFromMap: Boolean = false, val isCustomCard: Boolean = false) : NavDirections {
        override val actionId = R.id.mapToPost

        override val arguments: Bundle
            get() = Bundle().apply {
                // The check looks at the declared class, not the value. A null post still takes
                // the chosen branch and stores a null entry under "post". If the type were neither
                // Parcelable nor Serializable, the key would not be written at all.
                if (Parcelable::class.java.isAssignableFrom(Post::class.java)) {
                    putParcelable("post", this@MapToPost.post as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(Post::class.java)) {
                    putSerializable("post", this@MapToPost.post as java.io.Serializable?)
                }
                if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
                    putParcelable("card", this@MapToPost.card as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(Card::class.java)) {
                    putSerializable("card", this@MapToPost.card as java.io.Serializable?)
                }
                if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
                    putParcelable("list", this@MapToPost.list as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
                    putSerializable("list", this@MapToPost.list as Serializable?)
                }
                // The flags are always written, so the destination sees false rather than a
                // missing key when defaults are used.
                putBoolean("hasAddButton", this@MapToPost.hasAddButton)
                putBoolean("cameFromMap", this@MapToPost.cameFromMap)
                putBoolean("isCustomCard", this@MapToPost.isCustomCard)
            }
    }

    private data class MapToUser(val username: String) : NavDirections {
        override val actionId = R.id.mapToUser

        override val arguments: Bundle
            get() = Bundle().apply {
                putString("username", this@MapToUser.username)
            }
    }

    private data class MapToProfile(val isUniversalPersonal: Boolean) : NavDirections {
        override val actionId = R.id.mapToProfile

        override val arguments: Bundle
            get() = Bundle().apply {
                putBoolean("isUniversalPersonal", this@MapToProfile.isUniversalPersonal)
            }
    }

    /**
     * scrollToCard has no default, so callers must pass it even when it is null.
     */
    private data class MapToList(val listId: String, val scrollToCard: String?, val willScrollToFirst: Boolean = false, val cityId: String? = null, val countryId: String? = null, val isProfile: Boolean = false) : NavDirections {
        override val actionId = R.id.mapToList

        override val arguments: Bundle
            get() = Bundle().apply {
                // Keys mix snake_case and camelCase and must match the destination exactly. For
                // example, mapToList("abc", null) yields list_id="abc",
                // will_scroll_to_first=false, cityId, countryId and scroll_to_card all null, and
                // isProfile=false.
                putString("list_id", this@MapToList.listId)
                putBoolean("will_scroll_to_first", this@MapToList.willScrollToFirst)
                putString("cityId", this@MapToList.cityId)
                putString("countryId", this@MapToList.countryId)
                putString("scroll_to_card", this@MapToList.scrollToCard)
                putBoolean("isProfile", this@MapToList.isProfile)
            }
    }

    /**
     * zoom travels as a String, so the destination has to parse it. latLng may be null, and the
     * nearMe flag is passed alongside it.
     */
    private data class MapToMap(val latLng: LatLng? = null, val zoom: String? = null, val nearMe: Boolean = false) : NavDirections {
        override val actionId = R.id.mapToMap

        override val arguments: Bundle
            get() = Bundle().apply {
                // LatLng implements Parcelable, so the putParcelable branch is the one taken here.
                if (Parcelable::class.java.isAssignableFrom(LatLng::class.java)) {
                    putParcelable("latLng", this@MapToMap.latLng as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(LatLng::class.java)) {
                    putSerializable("latLng", this@MapToMap.latLng as Serializable?)
                }
                putString("zoom", this@MapToMap.zoom)
                putBoolean("nearMe", this@MapToMap.nearMe)
            }
    }

    private data class MapToWeb(val url: String) : NavDirections {
        override val actionId = R.id.mapToWeb

        override val arguments: Bundle
            get() = Bundle().apply {
                putString("url", this@MapToWeb.url)
            }
    }

    companion object {
        /**
         * The factories forward their arguments unchanged. Defaults are declared both here and on
         * the data classes and match.
         */
        fun mapToCitySearch(location: String, filterCities: Boolean = false): NavDirections = MapToCitySearch(location, filterCities)

        fun mapToPost(post: Post? = null, card: Card? = null, list: LemiList? = null, hasAddButton: Boolean = false, cameFromMap: Boolean = false, isCustomCard: Boolean = false): NavDirections = MapToPost(post, card, list, hasAddButton, cameFromMap, isCustomCard)

        /**
         * No arguments are attached to this action, so its Bundle is empty.
         */
        fun mapToLists(): NavDirections = ActionOnlyNavDirections(R.id.mapToLists)

        fun mapToUser(username: String): NavDirections = MapToUser(username)

        fun mapToProfile(isUniversalPersonal: Boolean): NavDirections = MapToProfile(isUniversalPersonal)

        fun mapToList(listId: String, scrollToCard: String?, willScrollToFirst: Boolean = false, cityId: String? = null, countryId: String? = null, isProfile: Boolean = false): NavDirections = MapToList(listId, scrollToCard, willScrollToFirst, cityId, countryId, isProfile)

        fun mapToMap(latLng: LatLng? = null, zoom: String? = null, nearMe: Boolean = false): NavDirections = MapToMap(latLng, zoom, nearMe)

        fun mapToWeb(url: String): NavDirections = MapToWeb(url)

        /**
         * Global actions are built by MainDirections, which defines their ids and argument keys.
         */
        fun globalTerms(): NavDirections = MainDirections.globalTerms()

        fun globalCrop(width: Int, height: Int): NavDirections = MainDirections.globalCrop(width, height)

        fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

        fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

        /**
         * fromProfile defaults to false and is passed straight through.
         */
        fun globalLocationSettins(fromProfile: Boolean = false): NavDirections = MainDirections.globalLocationSettins(fromProfile)
    }
}
