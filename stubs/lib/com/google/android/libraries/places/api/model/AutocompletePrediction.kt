// Stand-in for com.google.android.libraries.places.api.model.AutocompletePrediction (Google Places SDK),
// which can't run here. Primary text is the place name, secondary text its address; the style argument
// (the app passes null) is not applied.
package com.google.android.libraries.places.api.model

import android.text.SpannableString
import android.text.style.CharacterStyle

class AutocompletePrediction internal constructor(private val primary: String, private val secondary: String) {
    fun getPrimaryText(matchStyle: CharacterStyle?): SpannableString = SpannableString(primary)

    fun getSecondaryText(matchStyle: CharacterStyle?): SpannableString = SpannableString(secondary)
}
