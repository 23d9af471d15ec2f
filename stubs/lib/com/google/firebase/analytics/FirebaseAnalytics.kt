// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Firebase Analytics, an analytics service):
// the served SDK needs Google's measurement service, which isn't here. It keeps the events the app logs,
// with only the members the app calls.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor() {

    /** Events logged so far, as (name, parameters). */
    val events = mutableListOf<Pair<String, Bundle?>>()

    fun logEvent(name: String, params: Bundle?) {
        events.add(name to params)
    }

    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
