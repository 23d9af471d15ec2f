/*
 * Logs in through ApiManager.loginEmail, whose results come back through the main looper, so each
 * step polls with waitFor. A right password must give a token that works on the raw API, and a
 * wrong one a WeirdError carrying a message.
 */
package travel.lemi.api

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import travel.lemi.JobTest

/**
 * The app's own login call, through its scheduler and error mapping, against the replacement backend.
 */
class BackendLoginTest : JobTest() {

    @Test
    fun loginThroughTheAppGetsATokenAndAWrongPasswordShowsTheServerMessage() {
        val account = newAccount("login")
        var token: String? = null
        ApiManager.loginEmail(account.email, account.password).subscribe { token = it.token }
        waitFor { token != null }
        assertNotNull(ApiManager.create().getMe(token!!, "1").blockingFirst().username)

        var error: Throwable? = null
        ApiManager.loginEmail(account.email, "wrong-password").subscribe({}, { error = it })
        waitFor { error != null }
        assertTrue(error is WeirdError)
        assertTrue((error as WeirdError).message!!.isNotBlank())
        // Drains anything still queued from the failed call. The earlier token must then still
        // fetch the same user, so a wrong password leaves the existing session working.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(account.user.username, ApiManager.create().getMe(token!!, "1").blockingFirst().username)
    }
}
