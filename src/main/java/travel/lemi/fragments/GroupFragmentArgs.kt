package travel.lemi.fragments

import android.os.Bundle
import androidx.navigation.NavArgs

data class GroupFragmentArgs(
    val id: String
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): GroupFragmentArgs {
            bundle.classLoader = GroupFragmentArgs::class.java.classLoader
            val __id : String?
            if (bundle.containsKey("id")) {
                __id = bundle.getString("id")
                if (__id == null) {
                    throw IllegalArgumentException("Argument \"id\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"id\" is missing and does not have an android:defaultValue")
            }
            return GroupFragmentArgs(__id)
        }
    }
}
