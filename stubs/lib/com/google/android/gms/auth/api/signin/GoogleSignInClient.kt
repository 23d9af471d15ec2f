// Stand-in for com.google.android.gms.auth.api.signin (Google Sign-In, a sign-in service that can't be reached
// here): the client gives the plain sign-in Intent and forgets the signed-in account on signOut.
package com.google.android.gms.auth.api.signin

import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class GoogleSignInClient internal constructor() {
    val signInIntent: Intent
        get() = Intent(SIGN_IN_ACTION)

    fun signOut(): Task<Void?> {
        GoogleSignIn.lastAccount = null
        return Tasks.forResult(null)
    }

    companion object {
        const val SIGN_IN_ACTION = "stub.google.SIGN_IN"
    }
}
