/*
 * Builds a fresh Gson on each call that decodes Date fields through DateDeserializer.
 */
package travel.lemi.api

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.util.Date

object GsonProvider {

	fun providerWithFlexibleDateParsing(): Gson {
		val gsonBuilder = GsonBuilder()
		gsonBuilder.registerTypeAdapter(Date::class.java, DateDeserializer())
		return gsonBuilder.create()
	}
}
