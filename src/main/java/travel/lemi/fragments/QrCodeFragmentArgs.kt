/*
 * Carries one boolean navigation argument, isSeeMyQRMode, converting it to and from a Bundle or
 * SavedStateHandle under the same key, with false when the key is absent.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class QrCodeFragmentArgs(
    val isSeeMyQRMode: Boolean = false
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        // The key must match the one read in fromBundle, so a round trip keeps the value.
        result.putBoolean("isSeeMyQRMode", this.isSeeMyQRMode)
        return result
    }

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("isSeeMyQRMode", this.isSeeMyQRMode)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): QrCodeFragmentArgs {
            bundle.classLoader = QrCodeFragmentArgs::class.java.classLoader
            val __isSeeMyQRMode : Boolean
            // A missing key gives false, matching the constructor default, so an empty bundle
            // still yields valid args.
            if (bundle.containsKey("isSeeMyQRMode")) {
                __isSeeMyQRMode = bundle.getBoolean("isSeeMyQRMode")
            } else {
                __isSeeMyQRMode = false
            }
            return QrCodeFragmentArgs(__isSeeMyQRMode)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): QrCodeFragmentArgs {
            val __isSeeMyQRMode : Boolean?
            if (savedStateHandle.contains("isSeeMyQRMode")) {
                __isSeeMyQRMode = savedStateHandle["isSeeMyQRMode"]
                // A key that is present with a null value throws instead of defaulting, unlike a
                // missing key.
                if (__isSeeMyQRMode == null) {
                    throw IllegalArgumentException("Argument \"isSeeMyQRMode\" of type boolean does not support null values")
                }
            } else {
                __isSeeMyQRMode = false
            }
            return QrCodeFragmentArgs(__isSeeMyQRMode)
        }
    }
}
