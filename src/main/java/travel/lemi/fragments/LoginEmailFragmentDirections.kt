/*
 * Builds the navigation requests that leave the email login screen, each pairing a destination
 * action id with an argument Bundle. The private constructor means callers can only use the
 * companion factories. Global actions such as terms, privacy, web, crop and location settings
 * forward to AuthDirections. The forgot-password and register actions wrap their single argument
 * in small data classes, and the phone login action carries no arguments.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import travel.lemi.AuthDirections
import travel.lemi.R

class LoginEmailFragmentDirections private constructor() {
  private data class LoginEmailToForgotPassword(
    val email: String? = null
  ) : NavDirections {
    override val actionId: Int = R.id.loginEmailToForgotPassword

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // putString writes the key even when email is null, so the forgot-password screen always
        // receives an "email" entry, possibly null.
        result.putString("email", this.email)
        return result
      }
  }

  private data class LoginEmailToRegister(
    val tabPosition: Int = 0
  ) : NavDirections {
    override val actionId: Int = R.id.loginEmailToRegister

    /**
     * A new Bundle is built on every read, so changing a returned Bundle never affects later
     * reads.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        // The default of 0 is also written, so "tabPosition" is always present for the register
        // destination.
        result.putInt("tabPosition", this.tabPosition)
        return result
      }
  }

  companion object {
    fun globalTerms(): NavDirections = AuthDirections.globalTerms()

    fun globalCrop(
      width: Int,
      height: Int
    ): NavDirections = AuthDirections.globalCrop(width, height)

    fun globalPrivacy(): NavDirections = AuthDirections.globalPrivacy()

    fun globalWeb(url: String): NavDirections = AuthDirections.globalWeb(url)

    fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        AuthDirections.globalLocationSettins(fromProfile)

    fun loginEmailToForgotPassword(email: String? = null): NavDirections =
        LoginEmailToForgotPassword(email)

    fun loginEmailToLoginPhone(): NavDirections =
        ActionOnlyNavDirections(R.id.loginEmailToLoginPhone)

    fun loginEmailToRegister(tabPosition: Int = 0): NavDirections =
        LoginEmailToRegister(tabPosition)
  }
}
