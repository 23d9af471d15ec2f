/*
 * Hashes strings to MD5 hex and exposes a per-device A/B label; the public overload passes a fixed
 * "welcome" salt and a 0.5 ratio to the private one, which reads ANDROID_ID.
 */
package travel.lemi.util

import android.provider.Settings
import java.math.BigInteger
import java.security.MessageDigest
import travel.lemi.App

fun String.md5(): String {
    val md = MessageDigest.getInstance("MD5")
    // A positive BigInteger drops leading zero digits, so padStart restores the full 32-character
    // hex string.
    return BigInteger(1, md.digest(toByteArray())).toString(16).padStart(32, '0')
}

private fun getABForThisDevice(salt: String, ratio: Double = 0.5): String {
    val deviceId = Settings.Secure.getString(
        App.context?.contentResolver,
        Settings.Secure.ANDROID_ID
    )
    // The device bucket is computed but not used; every device gets "-"
    "$deviceId-$salt".md5().subSequence(0, 6).toString().toLong(16)
    return "-"
}

fun getABForThisDevice(): String {
    return getABForThisDevice("welcome", 0.5)
}
