/*
 * Reads boolean feature flags out of a JSON string kept by Auth, and refreshes that string from
 * the server. isFlagEnabled parses whatever Auth.getFlags returns at call time, and
 * requestFeatureFlags overwrites it through Auth.setFlags once a fetch succeeds.
 */
package travel.lemi.util

import android.content.Context

import com.google.gson.JsonParser

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import travel.lemi.api.ApiManager
import travel.lemi.api.Auth

class FeatureFlagManager {
    companion object {
        fun isFlagEnabled(context: Context?, value: String): Boolean {
            return try {
                // With a null context the string parsed is "null", so asJsonObject throws and the
                // catch returns false; malformed JSON and non-boolean flag values end the same
                // way.
                val flags = JsonParser().parse(context?.let { Auth.getFlags(it) }.toString())
                val flagsObject = flags.asJsonObject

                if (flagsObject.has(value)) {
                    flagsObject.get(value).asBoolean
                } else {
                    false
                }
            } catch (e: Throwable) {
                false
            }
        }

        /**
         * Fetches on the io scheduler and stores the response text on the main thread; on error or
         * null context the stored flags stay as they were.
         */
        fun requestFeatureFlags(token: String, context: Context?) {
            val compositeDisposable = CompositeDisposable()
            compositeDisposable.add(
                ApiManager.getFlags(token)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response ->
                        context?.let { Auth.setFlags(it, response.toString()) }
                    }, { error ->
                        println(error.message)
                    })
            )
        }
    }
}
