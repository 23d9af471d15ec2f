package travel.lemi.fragments

import android.os.Bundle
import androidx.navigation.NavArgs

data class UnsplashFragmentArgs(
    val query: String
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): UnsplashFragmentArgs {
            bundle.classLoader = UnsplashFragmentArgs::class.java.classLoader
            val __query : String?
            if (bundle.containsKey("query")) {
                __query = bundle.getString("query")
                if (__query == null) {
                    throw IllegalArgumentException("Argument \"query\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"query\" is missing and does not have an android:defaultValue")
            }
            return UnsplashFragmentArgs(__query)
        }
    }
}
