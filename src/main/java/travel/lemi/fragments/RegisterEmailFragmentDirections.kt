/*
 * Builds the navigation actions that leave the email registration screen. Each private data class
 * implements NavDirections by pairing a fixed action id with an argument Bundle, and the companion
 * object hands them out as plain NavDirections so callers never see the concrete types. Global
 * actions are forwarded to AuthDirections, so they can be reached from this class as well. Callers
 * pass the returned value to a NavController.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.navigation.NavDirections
import travel.lemi.AuthDirections
import travel.lemi.R

class RegisterEmailFragmentDirections private constructor() {
  /**
   * All five values are nullable and are passed on as they are; there is no check that any of them
   * is set.
   */
  private data class RegisterEmailToCompleteProfile(
    val phoneCountry: String?,
    val phoneNumber: String?,
    val email: String?,
    val username: String?,
    val password: String?
  ) : NavDirections {
    override val actionId: Int = R.id.registerEmailToCompleteProfile

    /**
     * The getter builds a new Bundle on every read. The keys must match the argument names the
     * destination reads, so renaming one here breaks that argument on the receiving side.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        // putString also accepts null, so a null phoneCountry still produces the key, with a null
        // value.
        result.putString("phoneCountry", this.phoneCountry)
        result.putString("phoneNumber", this.phoneNumber)
        result.putString("email", this.email)
        result.putString("username", this.username)
        result.putString("password", this.password)
        return result
      }
  }

  /**
   * When the caller gives no tab, tabPosition defaults to 0.
   */
  private data class RegisterEmailToLogin(
    val tabPosition: Int = 0
  ) : NavDirections {
    override val actionId: Int = R.id.registerEmailToLogin

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putInt("tabPosition", this.tabPosition)
        return result
      }
  }

  private data class RegisterEmailToRegisterCredentials(
    val phoneCountry: String?,
    val phoneNumber: String?,
    val email: String?
  ) : NavDirections {
    override val actionId: Int = R.id.registerEmailToRegisterCredentials

    /**
     * These are the same first three keys as the complete-profile action, without username and
     * password.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("phoneCountry", this.phoneCountry)
        result.putString("phoneNumber", this.phoneNumber)
        result.putString("email", this.email)
        return result
      }
  }

  companion object {
    public fun registerEmailToCompleteProfile(
      phoneCountry: String?,
      phoneNumber: String?,
      email: String?,
      username: String?,
      password: String?
    ): NavDirections = RegisterEmailToCompleteProfile(phoneCountry, phoneNumber, email, username,
        password)

    public fun registerEmailToLogin(tabPosition: Int = 0): NavDirections =
        RegisterEmailToLogin(tabPosition)

    public fun registerEmailToRegisterCredentials(
      phoneCountry: String?,
      phoneNumber: String?,
      email: String?
    ): NavDirections = RegisterEmailToRegisterCredentials(phoneCountry, phoneNumber, email)

    /**
     * This and the following global actions only delegate to AuthDirections, so their ids and
     * arguments are defined there.
     */
    public fun globalTerms(): NavDirections = AuthDirections.globalTerms()

    public fun globalCrop(width: Int, height: Int): NavDirections = AuthDirections.globalCrop(width,
        height)

    public fun globalPrivacy(): NavDirections = AuthDirections.globalPrivacy()

    public fun globalWeb(url: String): NavDirections = AuthDirections.globalWeb(url)

    /**
     * The name must match the function in AuthDirections exactly. The fromProfile argument
     * defaults to false.
     */
    public fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        AuthDirections.globalLocationSettins(fromProfile)
  }
}
