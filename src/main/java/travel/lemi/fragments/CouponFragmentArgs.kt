/*
 * Holds the three arguments a coupon screen receives through Jetpack Navigation and converts them
 * to and from a Bundle or a SavedStateHandle under the keys "id", "purchaseId" and "gemtoggle".
 * The to-methods write every field, including a null purchaseId, so the matching from-method can
 * read the object back. The from-methods check each value as they read it: id must be present and
 * non-null, purchaseId must be present but may be null, and a missing gemtoggle becomes false.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic

data class CouponFragmentArgs(
        val id: String,
        val purchaseId: String?,
        val gemtoggle: Boolean = false
) : NavArgs {
    /**
     * The keys written here must match those read in fromBundle. purchaseId is stored even when it
     * is null so that fromBundle's containsKey check still passes.
     */
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("id", this.id)
        result.putString("purchaseId", this.purchaseId)
        result.putBoolean("gemtoggle", this.gemtoggle)
        return result
    }

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("id", this.id)
        result.set("purchaseId", this.purchaseId)
        result.set("gemtoggle", this.gemtoggle)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CouponFragmentArgs {
            // Sets the bundle's class loader before any read, so the bundle unparcels its contents
            // with the loader that loaded this class.
            bundle.classLoader = CouponFragmentArgs::class.java.classLoader
            val __id : String?
            if (bundle.containsKey("id")) {
                __id = bundle.getString("id")
                if (__id == null) {
                    throw IllegalArgumentException("Argument \"id\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"id\" is missing and does not have an android:defaultValue")
            }
            // The purchaseId key is required even though its value may be null. A bundle without
            // the key throws instead of falling back to a default.
            val __purchaseId : String?
            if (bundle.containsKey("purchaseId")) {
                __purchaseId = bundle.getString("purchaseId")
            } else {
                throw IllegalArgumentException("Required argument \"purchaseId\" is missing and does not have an android:defaultValue")
            }
            val __gemtoggle : Boolean
            // Bundle.getBoolean cannot return null, so no null check is needed here. An absent key
            // gives false, the same as the constructor default.
            if (bundle.containsKey("gemtoggle")) {
                __gemtoggle = bundle.getBoolean("gemtoggle")
            } else {
                __gemtoggle = false
            }
            return CouponFragmentArgs(__id, __purchaseId, __gemtoggle)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): CouponFragmentArgs {
            val __id : String?
            if (savedStateHandle.contains("id")) {
                __id = savedStateHandle["id"]
                if (__id == null) {
                    throw IllegalArgumentException("Argument \"id\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"id\" is missing and does not have an android:defaultValue")
            }
            val __purchaseId : String?
            if (savedStateHandle.contains("purchaseId")) {
                __purchaseId = savedStateHandle["purchaseId"]
            } else {
                throw IllegalArgumentException("Required argument \"purchaseId\" is missing and does not have an android:defaultValue")
            }
            val __gemtoggle : Boolean?
            if (savedStateHandle.contains("gemtoggle")) {
                __gemtoggle = savedStateHandle["gemtoggle"]
                if (__gemtoggle == null) {
                    throw IllegalArgumentException("Argument \"gemtoggle\" of type boolean does not support null values")
                }
            } else {
                __gemtoggle = false
            }
            return CouponFragmentArgs(__id, __purchaseId, __gemtoggle)
        }
    }
}
