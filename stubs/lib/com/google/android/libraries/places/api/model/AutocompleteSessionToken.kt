// Stand-in for com.google.android.libraries.places.api.model.AutocompleteSessionToken (Google Places
// SDK), which can't run here. A token object with no content.
package com.google.android.libraries.places.api.model

class AutocompleteSessionToken private constructor() {
    companion object {
        fun newInstance(): AutocompleteSessionToken = AutocompleteSessionToken()
    }
}
