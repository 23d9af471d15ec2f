package travel.lemi.util

import android.content.Context
import android.net.Uri
import android.provider.MediaStore

/** Finds the file path behind a picked image's uri, or null when there is none. */
object ImageFilePath {
    fun getPath(context: Context, uri: Uri): String? {
        if ("file".equals(uri.scheme, ignoreCase = true)) return uri.path
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        return try {
            context.contentResolver.query(uri, projection, null, null, null)?.use {
                val index = it.getColumnIndex(projection[0])
                if (index >= 0 && it.moveToFirst()) it.getString(index) else null
            }
        } catch (e: Exception) {
            null
        }
    }
}
