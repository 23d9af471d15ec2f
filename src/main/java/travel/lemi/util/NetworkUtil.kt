package travel.lemi.util

import android.content.Context
import android.net.ConnectivityManager

/**
 * True when the device has a connected network; a null context counts as offline.
 */
@Suppress("DEPRECATION")
fun isConnected(context: Context?): Boolean {
    val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    return manager?.activeNetworkInfo?.isConnected == true
}

val Context.isConnected: Boolean
    @JvmName("isConnectedOf")
    get() = isConnected(this)
