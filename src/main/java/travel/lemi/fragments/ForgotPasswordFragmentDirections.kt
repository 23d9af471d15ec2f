/*
 * Builds the navigation actions available from the forgot-password screen. One action leads back
 * to this screen with an email argument, and the others pass straight through to AuthDirections.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.navigation.NavDirections
import travel.lemi.AuthDirections
import travel.lemi.R

class ForgotPasswordFragmentDirections private constructor() {
  /**
   * Private, so callers can only get it through forgotPasswordToForgotPassword as a plain
   * NavDirections.
   */
  private data class ForgotPasswordToForgotPassword(
    val email: String? = null
  ) : NavDirections {
    override val actionId: Int = R.id.forgotPasswordToForgotPassword

    /**
     * A new Bundle is built on every read, and it holds "email" even when the value is null.
     */
    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("email", this.email)
      return result
    }
  }

  companion object {
    fun forgotPasswordToForgotPassword(email: String? = null): NavDirections =
        ForgotPasswordToForgotPassword(email)

    /**
     * These global actions are forwarded unchanged to AuthDirections.
     */
    fun globalTerms(): NavDirections = AuthDirections.globalTerms()

    fun globalCrop(width: Int, height: Int): NavDirections =
        AuthDirections.globalCrop(width, height)

    fun globalPrivacy(): NavDirections = AuthDirections.globalPrivacy()

    fun globalWeb(url: String): NavDirections = AuthDirections.globalWeb(url)

    fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        AuthDirections.globalLocationSettins(fromProfile)
  }
}
