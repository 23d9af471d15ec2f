/*
 * Reports the device's total RAM as a gigabyte number, a two-decimal string or a low-memory flag
 * below 3.5 GB. All three forms share a companion field that caches the byte count after the first
 * ActivityManager query.
 */
package travel.lemi.util

import android.app.ActivityManager
import android.content.Context
import java.util.Locale

class RAMManager {
    companion object {
        var totalRamInBytes: Long = 0

        fun getTotalRamInGigabytes(context: Context): Double {
            // Zero doubles as the "not yet read" marker, so a totalMem of 0 would be queried again
            // on every call.
            if (totalRamInBytes == 0L) {
                totalRamInBytes = getTotalRAM(context)
            }
            return bytesToGigs(totalRamInBytes)
        }

        fun getTotalRamHumanReadable(context: Context): String {
            if (totalRamInBytes == 0L) {
                totalRamInBytes = getTotalRAM(context)
            }
            return bytesToHuman(totalRamInBytes)
        }

        private fun getTotalRAM(context: Context): Long {
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val memoryInfo = ActivityManager.MemoryInfo()
            manager.getMemoryInfo(memoryInfo)
            return memoryInfo.totalMem
        }

        private fun bytesToHuman(size: Long): String {
            // Locale.US fixes the decimal point. For example, 4294967296 bytes gives "4.00".
            return String.format(Locale.US, "%.2f", bytesToGigs(size))
        }

        fun isLowMemoryDevice (context: Context): Boolean {
            val ramInGigabytes = getTotalRamInGigabytes(context)

            return ramInGigabytes < 3.5
        }

        private fun bytesToGigs(size: Long): Double {
            // Divides by 1024³ (1073741824), so the result is in binary gigabytes.
            return size.toDouble() / (1024L * 1024L * 1024L)
        }
    }
}
