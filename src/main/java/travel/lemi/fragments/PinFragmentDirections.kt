/*
 * Builds the NavDirections for each action reachable from the PIN screen. Only the
 * register-credentials action carries arguments, which a private data class packs into a Bundle.
 * The set-password action has no arguments, and the global* factories return whatever
 * AuthDirections builds for the same inputs.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import travel.lemi.AuthDirections
import travel.lemi.R

/**
 * The private constructor leaves the companion factories as the only way to use this class.
 */
class PinFragmentDirections private constructor() {
  private data class PinToRegisterCredentials(
    public val phoneCountry: String?,
    public val phoneNumber: String?,
    public val email: String?
  ) : NavDirections {
    public override val actionId: Int = R.id.pinToRegisterCredentials

    /**
     * The Bundle is built anew on each read. Any of the three strings may be null, and a null is
     * stored under its key rather than left out, so the receiver finds all three keys present.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("phoneCountry", this.phoneCountry)
        result.putString("phoneNumber", this.phoneNumber)
        result.putString("email", this.email)
        return result
      }
  }

  companion object {
    public fun pinToRegisterCredentials(
      phoneCountry: String?,
      phoneNumber: String?,
      email: String?
    ): NavDirections = PinToRegisterCredentials(phoneCountry, phoneNumber, email)

    public fun pinToSetPassword(): NavDirections =
        ActionOnlyNavDirections(R.id.pinToSetPassword)

    public fun globalTerms(): NavDirections = AuthDirections.globalTerms()

    public fun globalCrop(width: Int, height: Int): NavDirections =
        AuthDirections.globalCrop(width, height)

    public fun globalPrivacy(): NavDirections = AuthDirections.globalPrivacy()

    public fun globalWeb(url: String): NavDirections = AuthDirections.globalWeb(url)

    /**
     * fromProfile defaults to false when the caller omits it.
     */
    public fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        AuthDirections.globalLocationSettins(fromProfile)
  }
}
