package travel.lemi.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

fun copyToClipboard(context: Context?, text: String?) {
    val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
    clipboard.setPrimaryClip(ClipData.newPlainText(text, text))
}

@JvmName("copyToClipboardFrom")
fun Context.copyToClipboard(text: String?) = copyToClipboard(this, text)
