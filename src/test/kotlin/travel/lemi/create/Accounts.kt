package travel.lemi.create

import travel.lemi.JobTest

/** A new account living in Manila (an account without a home city is sent to the location screens), signed in. */
fun JobTest.signedInManilan(prefix: String): JobTest.Account {
    val acc = newAccount(prefix)
    api.setLocation(acc.token, "city_manila", null).blockingFirst()
    return acc.copy(user = api.getMe(acc.token, "1").blockingFirst()).also { signIn(it) }
}
