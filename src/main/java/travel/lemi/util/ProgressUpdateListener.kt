/*
 * Callback that receives progress as an integer.
 */
package travel.lemi.util

interface ProgressUpdateListener {
    fun onUpdateProgress(progress: Int)
}
