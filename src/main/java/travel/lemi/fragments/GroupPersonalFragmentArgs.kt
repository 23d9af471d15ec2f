/*
 * Holds the single required groupId navigation argument and converts it to and from a Bundle or a
 * SavedStateHandle under the key "groupId". Both readers reject an absent key and a null value
 * with IllegalArgumentException, so every built instance carries a non-null id.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class GroupPersonalFragmentArgs(
    val groupId: String
) : NavArgs {
    /**
     * Writes the same key that fromBundle reads, so a round trip yields an equal instance.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("groupId", this.groupId)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("groupId", this.groupId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): GroupPersonalFragmentArgs {
            bundle.classLoader = GroupPersonalFragmentArgs::class.java.classLoader
            val __groupId : String?
            if (bundle.containsKey("groupId")) {
                __groupId = bundle.getString("groupId")
                if (__groupId == null) {
                    throw IllegalArgumentException("Argument \"groupId\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"groupId\" is missing and does not have an android:defaultValue")
            }
            return GroupPersonalFragmentArgs(__groupId)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                GroupPersonalFragmentArgs {
            val __groupId : String?
            if (savedStateHandle.contains("groupId")) {
                // Read with the same key that toSavedStateHandle writes.
                __groupId = savedStateHandle["groupId"]
                if (__groupId == null) {
                    throw
                    IllegalArgumentException("Argument \"groupId\" is marked as non-null but was passed a null value")
                }
            } else {
                throw
                IllegalArgumentException("Required argument \"groupId\" is missing and does not have an android:defaultValue")
            }
            return GroupPersonalFragmentArgs(__groupId)
        }
    }
}
