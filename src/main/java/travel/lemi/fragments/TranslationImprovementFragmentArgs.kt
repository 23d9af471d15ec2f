/*
 * Holds the two required string arguments of the translation improvement screen and converts them
 * to and from a Bundle or a SavedStateHandle. The keys are "original_text" and
 * "auto_translated_text". Both readers apply the same rule to each key: a missing key, or a key
 * holding null, throws IllegalArgumentException, and the message says which of the two cases
 * occurred. Implementing NavArgs lets navigation code build and pass this type.
 */
package travel.lemi.fragments

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class TranslationImprovementFragmentArgs(
  val originalText: String,
  val autoTranslatedText: String
) : NavArgs {
  /**
   * Writes both values under the same keys that fromBundle reads, so a round trip gives back an
   * equal object.
   */
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("original_text", this.originalText)
    result.putString("auto_translated_text", this.autoTranslatedText)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("original_text", this.originalText)
    result.set("auto_translated_text", this.autoTranslatedText)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): TranslationImprovementFragmentArgs {
      // Sets the class loader that the bundle uses when it unparcels its values.
      bundle.setClassLoader(TranslationImprovementFragmentArgs::class.java.classLoader)
      val __originalText : String?
      if (bundle.containsKey("original_text")) {
        __originalText = bundle.getString("original_text")
        // containsKey is true even when null was stored under the key, so a present but null value
        // needs its own check.
        if (__originalText == null) {
          throw IllegalArgumentException("Argument \"original_text\" is marked as non-null but was passed a null value.")
        }
      } else {
        // No default exists, so a missing key is an error and not a fallback value.
        throw IllegalArgumentException("Required argument \"original_text\" is missing and does not have an android:defaultValue")
      }
      val __autoTranslatedText : String?
      if (bundle.containsKey("auto_translated_text")) {
        __autoTranslatedText = bundle.getString("auto_translated_text")
        if (__autoTranslatedText == null) {
          throw IllegalArgumentException("Argument \"auto_translated_text\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"auto_translated_text\" is missing and does not have an android:defaultValue")
      }
      return TranslationImprovementFragmentArgs(__originalText, __autoTranslatedText)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        TranslationImprovementFragmentArgs {
      val __originalText : String?
      if (savedStateHandle.contains("original_text")) {
        // This is a typed get from the handle, inferred as String?; the null check below turns it
        // into a non-null String.
        __originalText = savedStateHandle["original_text"]
        if (__originalText == null) {
          throw IllegalArgumentException("Argument \"original_text\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"original_text\" is missing and does not have an android:defaultValue")
      }
      val __autoTranslatedText : String?
      if (savedStateHandle.contains("auto_translated_text")) {
        __autoTranslatedText = savedStateHandle["auto_translated_text"]
        if (__autoTranslatedText == null) {
          throw IllegalArgumentException("Argument \"auto_translated_text\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"auto_translated_text\" is missing and does not have an android:defaultValue")
      }
      return TranslationImprovementFragmentArgs(__originalText, __autoTranslatedText)
    }
  }
}
