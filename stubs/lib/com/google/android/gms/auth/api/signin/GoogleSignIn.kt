// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (Google Sign-In, a sign-in service that can't
// be reached here; GoogleSignInAccount and GoogleSignInOptions are the real classes from the served
// play-services-base): the sign-in screen is a plain Intent (action "stub.google.SIGN_IN"); a run answers it
// with a result Intent carrying the extras "email" and "idToken".
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object GoogleSignIn {
    /** The account of the last successful sign-in; GoogleSignInClient.signOut clears it. */
    internal var lastAccount: GoogleSignInAccount? = null

    @JvmStatic
    fun getClient(context: Context, options: GoogleSignInOptions): GoogleSignInClient = GoogleSignInClient()

    @JvmStatic
    fun getLastSignedInAccount(context: Context): GoogleSignInAccount? = lastAccount

    /** The account from the result's "email"/"idToken" extras, or an ApiException when either is missing. */
    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val email = data?.getStringExtra("email")
        val idToken = data?.getStringExtra("idToken")
        if (email == null || idToken == null) {
            return Tasks.forException(
                ApiException(Status(CommonStatusCodes.SIGN_IN_REQUIRED, "No account in the sign-in result"))
            )
        }
        // The served class (18.1.0) has no public constructor taking a token; its static factory zaa takes
        // (id, idToken, email, displayName, givenName, familyName, photoUrl, expirationTimeSecs,
        // obfuscatedIdentifier, grantedScopes), as checked by calling it and reading the getters back.
        val account = GoogleSignInAccount.zaa(
            email, idToken, email, null, null, null, null,
            System.currentTimeMillis() / 1000 + 3600, email, HashSet<Scope>()
        )
        lastAccount = account
        return Tasks.forResult(account)
    }
}
