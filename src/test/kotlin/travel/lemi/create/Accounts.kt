package travel.lemi.create

import travel.lemi.JobTest

/** A new account living in Manila (an account without a home city is sent to the location screens), signed in. */
fun JobTest.signedInManilan(prefix: String): JobTest.Account {
    return resident(prefix).also { signIn(it) }
}
