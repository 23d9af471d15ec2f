package travel.lemi.util

import android.app.Activity
import android.content.Intent
import android.net.Uri

fun openBrowser(activity: Activity?, webLink: String) {
    var link = webLink
    if (!link.contains("http")) {
        link = "http://$link"
    }
    val intent = Intent(Intent.ACTION_VIEW)
    intent.data = Uri.parse(link)
    activity?.startActivity(intent)
}
