/*
 * Builds the navigation actions that lead away from this screen. The PIN action is a private data
 * class that packs the phone code, the number and the reset flag under fixed keys for
 * R.id.forgotPhonePasswordToPin. The other factory functions pass straight through to
 * AuthDirections. The private constructor means callers use only the companion functions.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.navigation.NavDirections
import travel.lemi.AuthDirections
import travel.lemi.R

class ForgotPhonePasswordFragmentDirections private constructor() {
  private data class ForgotPhonePasswordToPin(
    val phoneCountry: String,
    val phoneNumber: String,
    val reset: Boolean
  ) : NavDirections {
    override val actionId: Int = R.id.forgotPhonePasswordToPin

    /**
     * A new Bundle is built on each read, so changing one returned bundle does not affect later
     * reads.
     */
    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("phoneCountry", this.phoneCountry)
      result.putString("phoneNumber", this.phoneNumber)
      result.putBoolean("reset", this.reset)
      return result
    }
  }

  companion object {
    fun forgotPhonePasswordToPin(
      phoneCountry: String,
      phoneNumber: String,
      reset: Boolean
    ): NavDirections = ForgotPhonePasswordToPin(phoneCountry, phoneNumber, reset)

    fun globalTerms(): NavDirections = AuthDirections.globalTerms()

    fun globalCrop(width: Int, height: Int): NavDirections = AuthDirections.globalCrop(width,
        height)

    fun globalPrivacy(): NavDirections = AuthDirections.globalPrivacy()

    fun globalWeb(url: String): NavDirections = AuthDirections.globalWeb(url)

    /**
     * fromProfile defaults to false when callers leave it out.
     */
    fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        AuthDirections.globalLocationSettins(fromProfile)
  }
}
