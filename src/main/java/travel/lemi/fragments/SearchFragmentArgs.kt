/*
 * Carries an optional openTab string for the search screen under the key "openTab", converting
 * between a Bundle and a SavedStateHandle. The to* methods always write the key, even when the
 * value is null, and the companion from* functions read it back.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class SearchFragmentArgs(
    val openTab: String? = null
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // The key is written even for null, so after a round trip containsKey is true and the
        // value read back is null.
        result.putString("openTab", this.openTab)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("openTab", this.openTab)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SearchFragmentArgs {
            bundle.classLoader = SearchFragmentArgs::class.java.classLoader
            // Both an absent key and a stored null give a null openTab.
            val __openTab = if (bundle.containsKey("openTab")) {
                bundle.getString("openTab")
            } else {
                null
            }
            return SearchFragmentArgs(__openTab)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): SearchFragmentArgs {
            val __openTab : String? = if (savedStateHandle.contains("openTab")) {
                savedStateHandle["openTab"]
            } else {
                null
            }
            return SearchFragmentArgs(__openTab)
        }
    }
}
