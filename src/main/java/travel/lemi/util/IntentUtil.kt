/*
 * Builds and starts intents for email, the phone dialer and SMS. Only sendEmail first checks that
 * some activity can handle its intent; the others start theirs directly.
 */
package travel.lemi.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

fun sendEmail(context: Context?, email: String) {
    val intent = Intent(Intent.ACTION_SENDTO)
    intent.type = "text/plain"
    intent.data = Uri.parse("mailto:$email")
    intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))

    val packageManager = context?.packageManager
    // With a null context or no matching activity, nothing is started and the call ends silently.
    val list = packageManager?.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
    if (list?.isNotEmpty() == true) {
        context?.startActivity(intent)
    }
}

fun openDialer(context: Context?, phoneNumber: String) {
    val intent = Intent(Intent.ACTION_DIAL)
    intent.data = Uri.parse("tel:$phoneNumber")
    // A null context skips the launch; the dialer opens with the number filled in but does not
    // place the call.
    context?.startActivity(intent)
}

fun smsIntent(activity: Activity, number: String, shareMessage: String) {
    val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$number"))
    // Messaging apps read "sms_body" as the prefilled message text.
    intent.putExtra("sms_body", shareMessage)
    activity.startActivity(intent)
}

fun emailIntent(activity: Activity, email: String, shareMessage: String) {
    val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email"))
    // The mailto URI fixes the recipient, and the message goes in as the body text.
    intent.putExtra(Intent.EXTRA_TEXT, shareMessage)
    activity.startActivity(intent)
}

fun emailIntentWithSubject(activity: Activity, email: String, subject: String) {
    val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email"))
    // Same as emailIntent, except the text fills the subject line and the body is left empty.
    intent.putExtra(Intent.EXTRA_SUBJECT, subject)
    activity.startActivity(intent)
}
