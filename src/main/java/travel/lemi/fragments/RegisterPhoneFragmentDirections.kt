/*
 * Builds the navigation actions that leave the phone registration screen. The two local actions
 * are data classes whose Bundle is rebuilt on each read from fixed argument keys. The remaining
 * factories pass straight through to AuthDirections. The constructor is private, so callers get
 * NavDirections only through the companion factories.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.navigation.NavDirections
import travel.lemi.AuthDirections
import travel.lemi.R

class RegisterPhoneFragmentDirections private constructor() {
  private data class RegisterPhoneToLogin(
    val tabPosition: Int = 0
  ) : NavDirections {
    override val actionId: Int = R.id.registerPhoneToLogin

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // The key must match the argument name the login destination reads; when the caller omits
        // tabPosition, 0 is sent.
        result.putInt("tabPosition", this.tabPosition)
        return result
      }
  }

  private data class RegisterPhoneToPin(
    val phoneCountry: String,
    val phoneNumber: String,
    val reset: Boolean
  ) : NavDirections {
    override val actionId: Int = R.id.registerPhoneToPin

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // The three keys must match the argument names declared for the pin destination; all three
        // values are required, with no defaults.
        result.putString("phoneCountry", this.phoneCountry)
        result.putString("phoneNumber", this.phoneNumber)
        result.putBoolean("reset", this.reset)
        return result
      }
  }

  companion object {
    fun registerPhoneToLogin(tabPosition: Int = 0): NavDirections =
        RegisterPhoneToLogin(tabPosition)

    fun registerPhoneToPin(
      phoneCountry: String,
      phoneNumber: String,
      reset: Boolean
    ): NavDirections = RegisterPhoneToPin(phoneCountry, phoneNumber, reset)

    /**
     * Each global factory delegates to AuthDirections, so these actions can be built from this
     * screen's class too.
     */
    fun globalTerms(): NavDirections = AuthDirections.globalTerms()

    fun globalCrop(width: Int, height: Int): NavDirections = AuthDirections.globalCrop(width,
        height)

    fun globalPrivacy(): NavDirections = AuthDirections.globalPrivacy()

    fun globalWeb(url: String): NavDirections = AuthDirections.globalWeb(url)

    fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        AuthDirections.globalLocationSettins(fromProfile)
  }
}
