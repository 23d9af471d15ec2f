/*
 * Holds the single isMine navigation argument for BookmarksFragment and converts it to and from a
 * Bundle or a SavedStateHandle under the key "isMine". Both readers fall back to false when the
 * key is absent, which matches the constructor default.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class BookmarksFragmentArgs(
        val isMine: Boolean = false
) : NavArgs {
    /**
     * The key is always written, so fromBundle reads back exactly this value.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("isMine", this.isMine)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("isMine", this.isMine)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): BookmarksFragmentArgs {
            // The class loader is set before any read so the bundle can unparcel its contents.
            bundle.classLoader = BookmarksFragmentArgs::class.java.classLoader
            val __isMine : Boolean
            if (bundle.containsKey("isMine")) {
                __isMine = bundle.getBoolean("isMine")
            } else {
                __isMine = false
            }
            return BookmarksFragmentArgs(
                    __isMine
            )
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): BookmarksFragmentArgs {
            val __isMine : Boolean?
            if (savedStateHandle.contains("isMine")) {
                __isMine = savedStateHandle["isMine"]
                // A key that is present but holds null is rejected with an exception rather than
                // replaced by the default.
                if (__isMine == null) {
                    throw IllegalArgumentException("Argument \"isMine\" of type boolean does not support null values")
                }
            } else {
                __isMine = false
            }
            return BookmarksFragmentArgs(
                    __isMine
            )
        }
    }
}
