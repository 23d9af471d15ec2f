// Stand-in for com.kc.unsplash (an Unsplash API client), which is not served here: searchPhotos asks
// GET <base>/search/photos?query=<q>&client_id=<id> over HttpURLConnection on a background thread, parses the
// answer with Gson and calls the listener on the main looper. The base address is the system property
// "unsplash.base" (default https://api.unsplash.com), so a run can point it at the replacement backend.
package com.kc.unsplash

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.kc.unsplash.models.SearchResults
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

class Unsplash(private val clientId: String) {

    fun searchPhotos(query: String, listener: OnSearchCompleteListener) {
        val base = System.getProperty("unsplash.base", "https://api.unsplash.com")
        val address = base + "/search/photos?query=" + URLEncoder.encode(query, "UTF-8") +
            "&client_id=" + URLEncoder.encode(clientId, "UTF-8")
        val main = Handler(Looper.getMainLooper())
        Thread {
            try {
                val connection = URL(address).openConnection() as HttpURLConnection
                try {
                    val code = connection.responseCode
                    if (code != HttpURLConnection.HTTP_OK) {
                        main.post { listener.onError("HTTP $code") }
                    } else {
                        val body = connection.inputStream.bufferedReader().use { it.readText() }
                        val results = Gson().fromJson(body, SearchResults::class.java)
                        main.post { listener.onComplete(results) }
                    }
                } finally {
                    connection.disconnect()
                }
            } catch (e: Exception) {
                main.post { listener.onError(e.toString()) }
            }
        }.start()
    }

    interface OnSearchCompleteListener {
        fun onComplete(results: SearchResults)
        fun onError(error: String)
    }
}
