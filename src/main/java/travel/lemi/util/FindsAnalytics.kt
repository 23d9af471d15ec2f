/*
 * Counts how many times each event has been logged, keeps those counts in shared preferences as
 * JSON, and reports every event to Firebase Analytics and to the server. setup loads saved counts
 * into the in-memory map, loginWithExistingAnalytics replaces them with counts from the API, and
 * logEvent increments, saves, then sends. findNearestCityThenLogEvent first resolves a city id for
 * location events and then hands off to logEvent with a "city" parameter added.
 */
package travel.lemi.util

import android.content.Context
import android.os.Bundle
import android.provider.Settings
import android.util.Log

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

import travel.lemi.App
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth

class FindsAnalytics {
    companion object {
        const val TAG = "FindsAnalytics"
        /**
         * Shared by every method here; getEventCount reads it, while setup and
         * loginWithExistingAnalytics replace it wholesale.
         */
        private var counts: MutableMap<String, Int> = mutableMapOf()
        private var COUNTS_KEY = "COUNTS_KEY"

        fun setup() {
            val sharedPreferences = App.context?.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
            sharedPreferences?.let { prefs ->
                val countsJSON = prefs.getString(COUNTS_KEY, "{}")
                val type = object : TypeToken<Map<String, Int>>() {}.type
                // The "{}" default decodes to an empty map; if decoding yields null, the current
                // in-memory counts are left untouched.
                val data: Map<String, Int>? = Gson().fromJson(countsJSON, type)
                if (data != null) {
                    Log.d(TAG, "Fetched ${data.size} items from GSON")
                    counts = data.toMutableMap()
                }
            }
        }

        fun logEvent(event: String, parameters: Map<String, String>? = null) {
            val id = Settings.Secure.getString(App.context?.contentResolver, Settings.Secure.ANDROID_ID)
            val test = Settings.System.getString(App.context?.contentResolver, "firebase.test.lab")

            // Sends the device's ANDROID_ID, except when the system setting firebase.test.lab is
            // "true", in which case that literal label is sent in its place.
            val params = if ("true" == test) "firebase.test.lab" else id
            // The server receives the parameters as one JSON string, or an empty string when there
            // are none.
            val body = parameters?.let { JSONObject(it).toString() } ?: ""
            val data = Bundle()

            // Increment count
            val currentCount = counts[event] ?: 0
            // An event seen for the first time goes from 0 to 1; the count is saved before any
            // network call, so it grows even if sending later fails.
            counts[event] = currentCount + 1

            // Save the counts to disk
            writeToPreferences()

            // Add all parameters to the data bundle
            parameters?.forEach { (key, value) ->
                data.putString(key, value)
            }

            // Log the event using Firebase Analytics
            App.context?.let { context ->
                FirebaseAnalytics.getInstance(context).logEvent(event, data)
            }

            val token = Auth.getToken(App.context)
            val ab = getABForThisDevice()

            // Errors are only printed and nothing is retried; the Firebase log above has already
            // happened regardless of this result.
            ApiManager.sendAnalyticsEvent(token, event, body, params, ab)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        println("The analytics was sent")
                    },
                    { error ->
                        println(error.message)
                    }
                )
        }

        /**
         * Passing null clears the in-memory counts but writes nothing, so the previously saved
         * JSON stays on disk until the next write.
         */
        fun loginWithExistingAnalytics(analytics: Map<String, Int>?) {
            if (analytics != null) {
                counts = analytics.toMutableMap()
                Log.d(TAG, "Got ${counts.size} items from API")
                writeToPreferences()
            } else {
                counts = mutableMapOf()
            }
        }

        fun findNearestCityThenLogEvent(event: String, parameters: Map<String, String>) {
            if (event != "session_location") {
                // Thrown outside the try below, so callers get this exception for any event other
                // than session_location.
                throw Exception("wrong event type passed. only session_location is allowed")
            } else {
                try {
                    // A missing key gives null and logs with an empty city; a non-numeric value
                    // throws NumberFormatException, caught below, with the same outcome.
                    val lat = parameters["latitude"].let { latitude -> latitude?.toDouble() }
                    val lng = parameters["longitude"].let { longitude -> longitude?.toDouble() }

                    if (lat != null && lng != null) {
                        val cities = ApiManager.nearestCity(lat, lng)
                        cities.subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ response ->
                                val cityId = if (response.isNotEmpty()){
                                    // Uses only the first result's id, falling back to "" when the
                                    // list is empty or that id is null.
                                    response[0].id ?: ""
                                } else{
                                    ""
                                }

                                // Adding the pair yields a new map with "city" added, or replaced
                                // if the caller already supplied one.
                                logEvent(event, parameters + Pair("city", cityId))
                            }, { error ->
                                ExceptionUtil.handleError(error)
                                // The event is still logged, with an empty city, so a lookup
                                // failure never drops it.
                                logEvent(event, parameters + Pair("city", ""))
                                println(error.message)
                            })
                    } else {
                        logEvent(event, parameters + Pair("city", ""))
                    }
                } catch (ex: Exception){
                    logEvent(event, parameters + Pair("city", ""))
                }

            }
        }

        /**
         * Rewrites the whole map under COUNTS_KEY each time; apply queues the write without
         * blocking.
         */
        private fun writeToPreferences() {
            val sharedPreferences = App.context?.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
            sharedPreferences?.let { prefs ->
                val editor = prefs.edit()
                val countsJSON = Gson().toJson(counts)
                editor.putString(COUNTS_KEY, countsJSON)
                editor.apply()
                Log.d(TAG, "Wrote ${counts.size} items to GSON")
            }
        }

        fun getEventCount(event: String): Int {
            // Events never logged report 0.
            return counts[event] ?: 0
        }
    }
}
