/*
 * Shares the captured message as plain text through the single app named by the package, and shows
 * a short toast when no activity can handle the intent.
 */
package travel.lemi.fragments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.widget.Toast
import travel.lemi.R

class WhatsAppShareAction(private val message: String, private val profileFragment: ProfileFragment): () -> Unit {
  override fun invoke() {
    val sendIntent =  Intent(Intent.ACTION_SEND)
    sendIntent.type = "text/plain"
    // With the package set, a missing app makes startActivity throw ActivityNotFoundException
    // instead of offering other apps.
    sendIntent.setPackage("com.whatsapp")
    sendIntent.putExtra(Intent.EXTRA_TEXT, message)
    try {
      profileFragment.context?.startActivity(sendIntent)
    } catch (ex: ActivityNotFoundException) {
      Toast.makeText(
        profileFragment.requireContext(),
        profileFragment.getString(R.string.whatsapp_is_not_installed),
        Toast.LENGTH_SHORT,
      ).show()
    }
  }
}
