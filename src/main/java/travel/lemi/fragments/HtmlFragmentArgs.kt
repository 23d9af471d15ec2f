/*
 * Holds the single required content navigation argument and converts it to and from a Bundle or a
 * SavedStateHandle under the key "content". Both readers throw IllegalArgumentException for an
 * absent key or a null value, so every instance carries non-null content.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class HtmlFragmentArgs(
    val content: String
) : NavArgs {
    /**
     * Uses the key fromBundle reads, so a round trip yields an equal instance.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("content", this.content)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("content", this.content)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): HtmlFragmentArgs {
            bundle.classLoader = HtmlFragmentArgs::class.java.classLoader
            val __content : String?
            if (bundle.containsKey("content")) {
                // A present key holding null is rejected separately from an absent key.
                __content = bundle.getString("content")
                if (__content == null) {
                    throw IllegalArgumentException("Argument \"content\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"content\" is missing and does not have an android:defaultValue")
            }
            return HtmlFragmentArgs(__content)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): HtmlFragmentArgs {
            val __content : String?
            if (savedStateHandle.contains("content")) {
                // Read with the same key that toSavedStateHandle writes.
                __content = savedStateHandle["content"]
                if (__content == null) {
                    throw
                    IllegalArgumentException("Argument \"content\" is marked as non-null but was passed a null value")
                }
            } else {
                throw
                IllegalArgumentException("Required argument \"content\" is missing and does not have an android:defaultValue")
            }
            return HtmlFragmentArgs(__content)
        }
    }
}
