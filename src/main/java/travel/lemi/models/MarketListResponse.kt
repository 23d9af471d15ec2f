/*
 * Turns the market response JSON into a list of section objects, choosing a class for each entry
 * by its "type" string. The result is typed List<Any>, so callers must check each element's class
 * to tell the business, coupon and product sections apart.
 */
package travel.lemi.models

import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException

/**
 * If json is not an object, this returns an empty list.
 */
fun parseMarketJSON(json: JsonElement): List<Any> {
    val marketSections = mutableListOf<Any>()
    if (json is JsonObject) {
        // If the "sections" field is missing or is not an array, this throws instead of returning
        // an empty list.
        val sections = json.get("sections").asJsonArray
        Log.d("parseMarketJSON", "start")
        Log.d("parseMarketJSON", "there are ${sections.size()} elements")
        for ((i, d) in sections.withIndex()) {
            Log.d("parseMarketJSON", "section $i")
            if (d is JsonObject) {
                // A section with no "type" field throws here and ends the whole parse.
                val type = d.get("type").asString
                Log.d("parseMarketJSON", "type $type")
                // unknown section types are skipped
                when(type) {
                    "businesses" ->{
                        // Only JsonSyntaxException is caught, so a malformed section is dropped
                        // and the loop goes on. For example, if the second of three sections
                        // fails, the result holds two sections.
                        try {
                            val section =
                                Gson().fromJson(d, MarketBusinessesSection::class.java)
                            marketSections.add(section)
                        } catch (e: JsonSyntaxException) {
                            Log.d("parseMarketJSON", "problem parsing $e")
                        }
                    }
                    "coupons" -> {
                        try {
                            val section =
                                Gson().fromJson(d, MarketCouponSection::class.java)
                            marketSections.add(section)
                        } catch (e: JsonSyntaxException) {
                            Log.d("parseMarketJSON", "problem parsing $e")
                        }
                    }
                    "products" -> {
                        try {
                            val section =
                                Gson().fromJson(d, MarketProductSection::class.java)
                            marketSections.add(section)
                        } catch (e: JsonSyntaxException) {
                            Log.d("parseMarketJSON", "problem parsing $e")
                        }
                    }
                }
            } else {
                // Entries that are not objects are logged and skipped, and the loop keeps their
                // original index i.
                Log.d("parseMarketJSON", "unexpected object at position $i")
            }
        }
    }
    // The count covers only the sections that parsed and had a known type.
    Log.d("parseMarketJSON", "Successfully parsed ${marketSections.size} sections")
    return marketSections
}
