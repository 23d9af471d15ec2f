/*
 * Builds the navigation requests this screen can issue, each pairing an action id with a freshly
 * built Bundle of its arguments. Callers can use only the companion factories, because the class
 * constructor and its direction types are private. The global routes are passed straight through
 * to AuthDirections.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.navigation.NavDirections
import travel.lemi.AuthDirections

class LoginPhoneFragmentDirections private constructor() {
  private data class LoginPhoneToForgotPhonePassword(
    public val phoneCountry: String,
    public val phoneNumber: String,
  ) : NavDirections {
    public override val actionId: Int =
        travel.lemi.R.id.loginPhoneToForgotPhonePassword

    /**
     * A new Bundle is built on every read, and the destination must read its values under these
     * same key names.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("phoneCountry", this.phoneCountry)
        result.putString("phoneNumber", this.phoneNumber)
        return result
      }
  }

  private data class LoginPhoneToForgotPassword(
    public val email: String? = null,
  ) : NavDirections {
    public override val actionId: Int = travel.lemi.R.id.loginPhoneToForgotPassword

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // A null email is stored as a null string entry rather than left out.
        result.putString("email", this.email)
        return result
      }
  }

  private data class LoginPhoneToRegister(
    public val tabPosition: Int = 0,
  ) : NavDirections {
    public override val actionId: Int = travel.lemi.R.id.loginPhoneToRegister

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // Defaults to 0 when the factory is called without an argument, as goRegister does.
        result.putInt("tabPosition", this.tabPosition)
        return result
      }
  }

  public companion object {
    public fun globalTerms(): NavDirections = AuthDirections.globalTerms()

    public fun globalCrop(width: Int, height: Int): NavDirections =
        AuthDirections.globalCrop(width, height)

    public fun globalPrivacy(): NavDirections = AuthDirections.globalPrivacy()

    public fun globalWeb(url: String): NavDirections = AuthDirections.globalWeb(url)

    public fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        AuthDirections.globalLocationSettins(fromProfile)

    public
        /**
         * Takes the country code and national number separately, as forgot() supplies them.
         */
        fun loginPhoneToForgotPhonePassword(phoneCountry: String, phoneNumber: String): NavDirections
        = LoginPhoneToForgotPhonePassword(phoneCountry, phoneNumber)

    public fun loginPhoneToForgotPassword(email: String? = null): NavDirections =
        LoginPhoneToForgotPassword(email)

    public fun loginPhoneToRegister(tabPosition: Int = 0): NavDirections =
        LoginPhoneToRegister(tabPosition)
  }
}
