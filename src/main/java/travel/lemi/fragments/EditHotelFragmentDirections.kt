/*
 * Exposes the app's global navigation actions to the hotel-editing screen by forwarding each call
 * unchanged to MainDirections; the private constructor leaves only the companion functions usable.
 */
package travel.lemi.fragments

import androidx.navigation.NavDirections
import travel.lemi.MainDirections

public class EditHotelFragmentDirections private constructor() {
  public companion object {
    public fun globalTerms(): NavDirections {
      return MainDirections.globalTerms()
      }

    public fun globalCrop(width: Int, height: Int): NavDirections {
      return MainDirections.globalCrop(width, height)
      }

    public fun globalPrivacy(): NavDirections {
      return MainDirections.globalPrivacy()
      }

    public fun globalWeb(url: String): NavDirections {
      return MainDirections.globalWeb(url)
      }

    /**
     * fromProfile defaults to false when the caller omits it.
     */
    public fun globalLocationSettins(fromProfile: Boolean = false): NavDirections {
      return MainDirections.globalLocationSettins(fromProfile)
      }
  }
}
