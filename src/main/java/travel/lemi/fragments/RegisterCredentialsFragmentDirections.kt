/*
 * Builds the navigation actions that leave the registration-credentials screen: one action of its
 * own to the complete-profile destination, plus five functions that pass straight through to
 * AuthDirections. The private constructor means no instances exist, so callers use the companion's
 * functions, each of which returns a NavDirections for a NavController to follow.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.navigation.NavDirections
import travel.lemi.AuthDirections
import travel.lemi.R

public class RegisterCredentialsFragmentDirections private constructor() {
  /**
   * Pairs the action id with the five arguments. Because arguments is a getter, each read builds a
   * new Bundle holding every key, nulls included.
   */
  private data class RegisterCredentialsToCompleteProfile(
    public val phoneCountry: String?,
    public val phoneNumber: String?,
    public val email: String?,
    public val username: String?,
    public val password: String?
  ) : NavDirections {
    public override val actionId: Int = R.id.registerCredentialsToCompleteProfile

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("phoneCountry", this.phoneCountry)
        result.putString("phoneNumber", this.phoneNumber)
        result.putString("email", this.email)
        result.putString("username", this.username)
        result.putString("password", this.password)
        return result
      }
  }

  public companion object {
    public fun registerCredentialsToCompleteProfile(
      phoneCountry: String?,
      phoneNumber: String?,
      email: String?,
      username: String?,
      password: String?
    ): NavDirections = RegisterCredentialsToCompleteProfile(phoneCountry, phoneNumber, email,
        username, password)

    public fun globalTerms(): NavDirections = AuthDirections.globalTerms()

    public fun globalCrop(width: Int, height: Int): NavDirections = AuthDirections.globalCrop(width,
        height)

    public fun globalPrivacy(): NavDirections = AuthDirections.globalPrivacy()

    public fun globalWeb(url: String): NavDirections = AuthDirections.globalWeb(url)

    /**
     * fromProfile defaults to false, so calling globalLocationSettins() with no argument passes
     * false on.
     */
    public fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        AuthDirections.globalLocationSettins(fromProfile)
  }
}
