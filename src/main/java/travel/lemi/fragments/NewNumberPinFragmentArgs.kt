/*
 * Converts the PIN screen's two required string arguments, phoneCountry and phoneNumber, between a
 * Bundle or SavedStateHandle and a typed value. toBundle and toSavedStateHandle write both values
 * under the same keys that fromBundle and fromSavedStateHandle read back, so a round trip gives an
 * equal object. Both readers reject a missing key or a null value with IllegalArgumentException,
 * checking phoneCountry before phoneNumber.
 */
package travel.lemi.fragments

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

import kotlin.jvm.JvmStatic

data class NewNumberPinFragmentArgs(
    val phoneCountry: String,
    val phoneNumber: String
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("phoneCountry", this.phoneCountry)
        result.putString("phoneNumber", this.phoneNumber)
        return result
    }

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("phoneCountry", this.phoneCountry)
        result.set("phoneNumber", this.phoneNumber)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): NewNumberPinFragmentArgs {
            // The bundle's class loader is set before any read so its contents are unparcelled
            // with this class's loader.
            bundle.setClassLoader(NewNumberPinFragmentArgs::class.java.classLoader)
            val __phoneCountry : String?
            if (bundle.containsKey("phoneCountry")) {
                __phoneCountry = bundle.getString("phoneCountry")
                if (__phoneCountry == null) {
                    throw IllegalArgumentException("Argument \"phoneCountry\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"phoneCountry\" is missing and does not have an android:defaultValue")
            }
            val __phoneNumber : String?
            if (bundle.containsKey("phoneNumber")) {
                __phoneNumber = bundle.getString("phoneNumber")
                if (__phoneNumber == null) {
                    throw IllegalArgumentException("Argument \"phoneNumber\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"phoneNumber\" is missing and does not have an android:defaultValue")
            }
            // Both values are known to be non-null here, so smart casts let them fill the non-null
            // constructor parameters.
            return NewNumberPinFragmentArgs(__phoneCountry, __phoneNumber)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                NewNumberPinFragmentArgs {
            // Applies the same two checks as fromBundle in the same order, but skips the class
            // loader step.
            val __phoneCountry : String?
            if (savedStateHandle.contains("phoneCountry")) {
                __phoneCountry = savedStateHandle["phoneCountry"]
                if (__phoneCountry == null) {
                    throw IllegalArgumentException("Argument \"phoneCountry\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"phoneCountry\" is missing and does not have an android:defaultValue")
            }
            val __phoneNumber : String?
            if (savedStateHandle.contains("phoneNumber")) {
                __phoneNumber = savedStateHandle["phoneNumber"]
                if (__phoneNumber == null) {
                    throw IllegalArgumentException("Argument \"phoneNumber\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"phoneNumber\" is missing and does not have an android:defaultValue")
            }
            return NewNumberPinFragmentArgs(__phoneCountry, __phoneNumber)
        }
    }
}
