/*
 * Gson date adapter for English month-name timestamps such as "Jan 05, 2020 3:04:05 PM". It tries
 * a pattern with an AM/PM marker first and one without it second.
 */
package travel.lemi.api

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DateDeserializer : JsonDeserializer<Date> {
@Throws(JsonParseException::class)
	override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): Date? =
		json.asString .let { s ->
			try {
				// A string lacking the AM/PM marker fails this pattern with ParseException and
				// falls through to the second one.
				SimpleDateFormat("MMM dd, yyyy h:mm:ss a", Locale.ENGLISH).parse(s)
			} catch (_: ParseException){
				try {
					SimpleDateFormat("MMM dd, yyyy hh:mm:ss", Locale.ENGLISH).parse(s)
				} catch (_: ParseException){
					null
				}
			}
		}
	// an unrecognised date format yields null
}
