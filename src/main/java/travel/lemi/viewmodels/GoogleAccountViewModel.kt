/*
 * Holds a signed-in Google account in a plain nullable field, and clear resets it to null.
 */
package travel.lemi.viewmodels

import androidx.lifecycle.ViewModel
import com.google.android.gms.auth.api.signin.GoogleSignInAccount

class GoogleAccountViewModel : ViewModel()
{
    var googleAccount: GoogleSignInAccount? = null

    fun clear()
    {
        this.googleAccount = null
    }
}
