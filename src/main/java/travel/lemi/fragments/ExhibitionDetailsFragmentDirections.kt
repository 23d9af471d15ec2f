/*
 * Builds the navigation actions available from the exhibition details screen. Each private data
 * class pairs a fixed action id with a Bundle that its arguments getter rebuilds on every access.
 * The companion factories return these as plain NavDirections, so callers never depend on the
 * concrete classes. The global entries simply forward to MainDirections.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import java.io.Serializable
import travel.lemi.MainDirections
import travel.lemi.R
import travel.lemi.models.User

class ExhibitionDetailsFragmentDirections private constructor() {
    private data class ExhibitionDetailsToUser(
        val username: String
    ) : NavDirections {
        override val actionId: Int = R.id.exhibitionDetailsToUser

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("username", this.username)
                return result
            }
    }

    private data class ExhibitionDetailsToProfile(
        val isUniversalPersonal: Boolean
    ) : NavDirections {
        override val actionId: Int = R.id.exhibitionDetailsToProfile

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putBoolean("isUniversalPersonal", this.isUniversalPersonal)
                return result
            }
    }

    private data class ExhibitionDetailsToAllProducts(
        val isMe: Boolean,
        val user: User? = null
    ) : NavDirections {
        override val actionId: Int = R.id.exhibitionDetailsToAllProducts

        override val arguments: Bundle
            get() {
                val result = Bundle()
                // Checks at runtime whether User implements Parcelable and falls back to
                // Serializable. If User is neither, user is left out of the bundle, while isMe is
                // still written.
                if (Parcelable::class.java.isAssignableFrom(User::class.java)) {
                    // A null user is still stored under the "user" key, because the cast is to a
                    // nullable type.
                    result.putParcelable("user", this.user as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(User::class.java)) {
                    result.putSerializable("user", this.user as Serializable?)
                }
                result.putBoolean("isMe", this.isMe)
                return result
            }
    }

    private data class ExhibitionDetailsToProductDetails(
        val id: String?
    ) : NavDirections {
        override val actionId: Int = R.id.exhibitionDetailsToProductDetails

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("id", this.id)
                return result
            }
    }

    companion object {
        fun exhibitionDetailsToUser(username: String): NavDirections =
                ExhibitionDetailsToUser(username)

        fun exhibitionDetailsToProfile(isUniversalPersonal: Boolean): NavDirections =
                ExhibitionDetailsToProfile(isUniversalPersonal)

        /**
         * user defaults to null, so by default the bundle gets a null "user" entry rather than no
         * entry, provided User is Parcelable or Serializable.
         */
        fun exhibitionDetailsToAllProducts(isMe: Boolean, user: User? = null): NavDirections =
                ExhibitionDetailsToAllProducts(isMe, user)

        /**
         * id is nullable and goes straight into the bundle, so a null id is stored as a null
         * string under "id".
         */
        fun exhibitionDetailsToProductDetails(id: String?): NavDirections =
                ExhibitionDetailsToProductDetails(id)

        fun globalTerms(): NavDirections = MainDirections.globalTerms()

        fun globalCrop(width: Int, height: Int): NavDirections = MainDirections.globalCrop(width,
                height)

        fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

        fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

        fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
                MainDirections.globalLocationSettins(fromProfile)
    }
}
