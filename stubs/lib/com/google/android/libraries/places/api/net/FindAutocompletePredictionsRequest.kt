// Stand-in for com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest and
// FindAutocompletePredictionsResponse (Google Places SDK, pre-4 API), which can't run here.
package com.google.android.libraries.places.api.net

import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.TypeFilter

class FindAutocompletePredictionsRequest private constructor(val query: String?) {

    class Builder internal constructor() {
        private var query: String? = null

        fun setQuery(query: String?): Builder {
            this.query = query
            return this
        }

        /**
         * Token and type filter are dropped, unlike the Places SDK request, which keeps both for
         * its getters.
         */
        fun setSessionToken(sessionToken: AutocompleteSessionToken?): Builder = this

        fun setTypeFilter(typeFilter: TypeFilter?): Builder = this

        fun build(): FindAutocompletePredictionsRequest = FindAutocompletePredictionsRequest(query)
    }

    companion object {
        fun builder(): Builder = Builder()
    }
}

class FindAutocompletePredictionsResponse internal constructor(val autocompletePredictions: List<AutocompletePrediction>)
