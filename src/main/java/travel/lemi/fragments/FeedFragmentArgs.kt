/*
 * Carries the single optional showThanksDialog flag for the feed screen and converts it to and
 * from a Bundle or a SavedStateHandle under the same key, so a value written by toBundle or
 * toSavedStateHandle reads back through the matching factory. When the key is absent, both
 * factories fall back to false.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class FeedFragmentArgs(
        val showThanksDialog: Boolean = false
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("showThanksDialog", this.showThanksDialog)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("showThanksDialog", this.showThanksDialog)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): FeedFragmentArgs {
            // Setting the class loader before any read lets the bundle unparcel its contents with
            // this class's loader.
            bundle.setClassLoader(FeedFragmentArgs::class.java.classLoader)
            val __showThanksDialog : Boolean
            if (bundle.containsKey("showThanksDialog")) {
                __showThanksDialog = bundle.getBoolean("showThanksDialog")
            } else {
                __showThanksDialog = false
            }
            return FeedFragmentArgs(__showThanksDialog)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): FeedFragmentArgs {
            val __showThanksDialog : Boolean?
            if (savedStateHandle.contains("showThanksDialog")) {
                // A key that exists but holds null is rejected with an exception, whereas a
                // missing key quietly yields false.
                __showThanksDialog = savedStateHandle["showThanksDialog"]
                if (__showThanksDialog == null) {
                    throw IllegalArgumentException("Argument \"showThanksDialog\" of type boolean does not support null values")
                }
            } else {
                __showThanksDialog = false
            }
            return FeedFragmentArgs(__showThanksDialog)
        }
    }
}
