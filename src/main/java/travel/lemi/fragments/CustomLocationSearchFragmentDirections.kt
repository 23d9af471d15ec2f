/*
 * Builds navigation actions that leave the custom location search screen. A private data class
 * stores the arguments for the one screen-specific action, and it packs them into a Bundle only
 * when the navigation framework reads its arguments. The companion object is the only way to get
 * actions, because the constructor is private. It builds that local action and passes the shared
 * global actions through to MainDirections unchanged.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import java.io.Serializable
import travel.lemi.MainDirections
import travel.lemi.R
import travel.lemi.models.LemiList

class CustomLocationSearchFragmentDirections private constructor() {
  private data class CustomLocationSearchToCustomLocationFragment(
    val isSearch: Boolean,
    val placeName: String? = null,
    val address: String? = null,
    val isCustomCard: Boolean = false,
    val isSelectPlace: Boolean = false,
    val postGenre: String? = null,
    val list: LemiList? = null
  ) : NavDirections {
    override val actionId: Int = R.id.customLocationSearchToCustomLocationFragment

    /**
     * A new Bundle is built on each read, so later reads reflect the stored values; each key is
     * the argument's name.
     */
    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("placeName", this.placeName)
      result.putString("address", this.address)
      result.putBoolean("isSearch", this.isSearch)
      result.putBoolean("isCustomCard", this.isCustomCard)
      result.putBoolean("isSelectPlace", this.isSelectPlace)
      result.putString("postGenre", this.postGenre)
      // Parcelable is tried before Serializable; if LemiList were neither, no "list" entry is
      // written at all, while a null list is stored as null.
      if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
        result.putParcelable("list", this.list as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
        result.putSerializable("list", this.list as Serializable?)
      }
      return result
    }
  }

  companion object {
    /**
     * Only isSearch is required; every other argument falls back to null or false.
     */
    public fun customLocationSearchToCustomLocationFragment(
      isSearch: Boolean,
      placeName: String? = null,
      address: String? = null,
      isCustomCard: Boolean = false,
      isSelectPlace: Boolean = false,
      postGenre: String? = null,
      list: LemiList? = null
    ): NavDirections = CustomLocationSearchToCustomLocationFragment(isSearch, placeName, address,
        isCustomCard, isSelectPlace, postGenre, list)

    public fun globalTerms(): NavDirections = MainDirections.globalTerms()

    public fun globalCrop(width: Int, height: Int): NavDirections = MainDirections.globalCrop(width,
        height)

    public fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

    public fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

    public fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        MainDirections.globalLocationSettins(fromProfile)
  }
}
