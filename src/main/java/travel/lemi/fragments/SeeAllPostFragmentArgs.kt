/*
 * Carries two required string arguments, someId and moduleName, and converts them to and from a
 * Bundle or a SavedStateHandle under those same keys. The to-methods write both keys, and the
 * from-methods read them back. The from-methods throw IllegalArgumentException when a key is
 * absent or holds null, so a built instance never holds null and a round trip returns an equal
 * value.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class SeeAllPostFragmentArgs(
   val someId: String,
   val moduleName: String
) : NavArgs {
   /**
    * The keys written here must match the ones fromBundle reads, or the round trip fails with a
    * missing-argument exception.
    */
   fun toBundle(): Bundle {
      val result = Bundle()
      result.putString("someId", this.someId)
      result.putString("moduleName", this.moduleName)
      return result
   }

   fun toSavedStateHandle(): SavedStateHandle {
      val result = SavedStateHandle()
      result.set("someId", this.someId)
      result.set("moduleName", this.moduleName)
      return result
   }

   companion object {
      @JvmStatic
      fun fromBundle(bundle: Bundle): SeeAllPostFragmentArgs {
         // Sets the class loader before any read, so values in the bundle are unparceled with this
         // class's loader.
         bundle.classLoader = SeeAllPostFragmentArgs::class.java.classLoader
         // An absent key and a key present with a null value get separate messages, but both
         // throw.
         val __someId : String?
         if (bundle.containsKey("someId")) {
            __someId = bundle.getString("someId")
            if (__someId == null) {
               throw IllegalArgumentException("Argument \"someId\" is marked as non-null but was passed a null value.")
            }
         } else {
            throw IllegalArgumentException("Required argument \"someId\" is missing and does not have an android:defaultValue")
         }
         val __moduleName : String?
         if (bundle.containsKey("moduleName")) {
            __moduleName = bundle.getString("moduleName")
            if (__moduleName == null) {
               throw IllegalArgumentException("Argument \"moduleName\" is marked as non-null but was passed a null value.")
            }
         } else {
            throw IllegalArgumentException("Required argument \"moduleName\" is missing and does not have an android:defaultValue")
         }
         return SeeAllPostFragmentArgs(__someId, __moduleName)
      }

      @JvmStatic
      fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): SeeAllPostFragmentArgs {
         // These are the same checks as fromBundle but over a SavedStateHandle, where a key can
         // exist with a null value; that case is rejected by the null test below.
         val __someId : String?
         if (savedStateHandle.contains("someId")) {
            __someId = savedStateHandle["someId"]
            if (__someId == null) {
               throw IllegalArgumentException("Argument \"someId\" is marked as non-null but was passed a null value")
            }
         } else {
            throw IllegalArgumentException("Required argument \"someId\" is missing and does not have an android:defaultValue")
         }
         val __moduleName : String?
         if (savedStateHandle.contains("moduleName")) {
            __moduleName = savedStateHandle["moduleName"]
            if (__moduleName == null) {
               throw IllegalArgumentException("Argument \"moduleName\" is marked as non-null but was passed a null value")
            }
         } else {
            throw IllegalArgumentException("Required argument \"moduleName\" is missing and does not have an android:defaultValue")
         }
         return SeeAllPostFragmentArgs(__someId, __moduleName)
      }
   }
}
