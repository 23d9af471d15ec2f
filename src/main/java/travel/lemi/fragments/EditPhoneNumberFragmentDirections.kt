/*
 * Builds navigation directions for the phone-number editing screen. It has one local action that
 * packs the country and number into a Bundle, plus global actions that only delegate to
 * MainDirections.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.navigation.NavDirections
import travel.lemi.MainDirections
import travel.lemi.R

class EditPhoneNumberFragmentDirections private constructor() {
  private data class EditPhoneNumberToNewNumberPin(
    val phoneCountry: String,
    val phoneNumber: String
  ) : NavDirections {
    override val actionId: Int = R.id.editPhoneNumberToNewNumberPin

    /**
     * Recomputed on every read, so each access yields a fresh Bundle holding both strings under
     * the keys phoneCountry and phoneNumber.
     */
    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("phoneCountry", this.phoneCountry)
      result.putString("phoneNumber", this.phoneNumber)
      return result
    }
  }

  companion object {
    fun editPhoneNumberToNewNumberPin(phoneCountry: String, phoneNumber: String): NavDirections =
        EditPhoneNumberToNewNumberPin(phoneCountry, phoneNumber)

    fun globalTerms(): NavDirections = MainDirections.globalTerms()

    fun globalCrop(width: Int, height: Int): NavDirections = MainDirections.globalCrop(width,
        height)

    fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

    fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

    fun globalLocationSettins(
      fromProfile: Boolean = false
    ): NavDirections = MainDirections.globalLocationSettins(fromProfile)
  }
}
