package travel.lemi.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Patterns

/**
 * Hosts of the app's own links: share links (Shareable) and the profile QR code (QrCodeFragment).
 */
private val lemiHosts = listOf("lemiapp.com", "app-host.example")

fun String.hasURL(): Boolean = Patterns.WEB_URL.matcher(this).find()

fun String.isLemiURL(): Boolean = Uri.parse(trim()).host?.removePrefix("www.") in lemiHosts

fun String.isEmailURL(): Boolean = startsWith("mailto:", ignoreCase = true)

/**
 * An app link with the same path on the share host, the form the deep-link call parses.
 */
fun segmentsOfURl(url: String): String = "https://lemiapp.com/" + Uri.parse(url.trim()).pathSegments.joinToString("/")

/**
 * Opens a mailto: link in the user's choice of e-mail app.
 */
fun Activity.openEmailChooser(url: String) {
    startActivity(Intent.createChooser(Intent(Intent.ACTION_SENDTO, Uri.parse(url)), null))
}
