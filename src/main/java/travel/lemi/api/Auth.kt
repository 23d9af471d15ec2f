/*
 * Keeps the signed-in session in SharedPreferences: the token and main user as JSON in the "prefs"
 * file, an optional separate personal user, verification timestamps, notification data and a few
 * flags. The loaded lists are held only in memory. Users are written with a plain Gson and read
 * back through GsonProvider's date-tolerant Gson. The user reads return null when the context or
 * entry is missing or the JSON is malformed. isMe builds on user and userPersonal to classify an
 * id or username, and clearAllPreferences empties "prefs" along with several other named files.
 */
package travel.lemi.api

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.onesignal.OneSignal
import travel.lemi.models.LemiList
import travel.lemi.models.NotificationCompactList
import travel.lemi.models.User

class Auth {
	companion object {
		private const val tokenKeyName = "token"
		private const val userKeyName = "user"
		private const val userPersonalKeyName = "user_personal"
		private const val currentTimestamps = "timestamps"
		private const val flags = "flags"
		private const val notificationTimeKeyName = "notification_time"
		private const val fromShareAction = "from_share_action"
		private const val hasChatConvo = "has_chat_convo"
		private const val currentFragment = "current_fragment"
		private const val notificationList = "notification_list"
		private const val firstprofile = "profile"
		/**
		 * Held only in the companion object, so it is shared by every caller in the process and
		 * lost when the process ends.
		 */
		var lists: List<LemiList> = listOf()

		// The accessor forms many callers use.
		@JvmName("assignLists") fun setLists(value: List<LemiList>) { lists = value }
		@JvmName("readLists") fun getLists(): List<LemiList> = lists

		/**
		 * Returns the main user decoded from "prefs", or null for a null context, a missing entry,
		 * or JSON that Gson rejects with JsonSyntaxException.
		 */
		fun user(context: Context?): User? {
			if (context == null) {
				return null
			}
			val userJsonString = context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString(userKeyName, null)
			if (userJsonString == null) {
				return null
			}
			return try {
				// The date-tolerant Gson turns Date fields that match neither DateDeserializer
				// pattern into null instead of failing the whole user.
				GsonProvider.providerWithFlexibleDateParsing().fromJson(userJsonString, User::class.java)
			} catch (e: JsonSyntaxException) {
				null
			}
		}

		/**
		 * Prefers the separately stored personal user and falls back to the main user, so it
		 * returns null only when neither can be read.
		 */
		fun userPersonal(context: Context?): User? {
			if (context == null) {
				return null
			}
			val personalUser = userPersonalOnly(context)
			return if (personalUser != null) {
				personalUser
			} else {
				user(context)
			}
		}

		private fun userPersonalOnly(context: Context?): User? {
			if (context == null) {
				return null
			}
			val userJsonString = context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString(userPersonalKeyName, null)
			if (userJsonString == null) {
				return null
			}
			return try {
				GsonProvider.providerWithFlexibleDateParsing().fromJson(userJsonString, User::class.java)
			} catch (e: JsonSyntaxException) {
				null
			}
		}

		fun isMe(context: Context?, user_id_or_username: String): Identity {
			return if (user(context)?._id == user_id_or_username) {
				Identity.IS_ME
			} else if (user(context)?.username == user_id_or_username.replace("@", "")) {
				Identity.IS_ME
			} else if (userPersonal(context)?.username == user_id_or_username.replace("@", "")) {
				Identity.IS_ME_PERSONAL
			} else {
				Identity.NOT_ME
			}
		}

		fun getToken(context: Context?): String? {
			return context?.getSharedPreferences("prefs", Context.MODE_PRIVATE)
					?.getString(tokenKeyName, null )
		}

		/**
		 * Writes the token and main user in one asynchronous apply, then tags the
		 * push-notification profile with the username.
		 */
		fun setTokenUser(context: Context, token: String, user: User) {
			context.getSharedPreferences("prefs", Context.MODE_PRIVATE)
					.edit()
					.putString(tokenKeyName, token)
					.putString(userKeyName, Gson().toJson(user))
					.apply()
			OneSignal.sendTag("user_name",user.username)
		}

		/**
		 * A null isUniversal counts as not universal, so the main user entry is updated.
		 */
		fun updateUserBasedOnUniversal(context: Context, user: User) {
			if (user.isUniversal == true) {
				updateUserUniversalPersonal(context, user)
			} else {
				updateUserMain(context, user)
			}
		}

		fun updateUserMain(context: Context, user: User){
			context.getSharedPreferences("prefs", Context.MODE_PRIVATE)
					.edit()
					.putString(userKeyName, Gson().toJson(user))
					.apply()
		}

		/**
		 * Only the personal entry changes, and the token and main user stay as they were.
		 */
		fun updateUserUniversalPersonal(context: Context, user: User) {
			context.getSharedPreferences("prefs", Context.MODE_PRIVATE)
					.edit()
					.putString(userPersonalKeyName, Gson().toJson(user))
					.apply()
		}

		fun setVerifyTimestamps(context: Context, timeArray: List<Long>) {

			// The timestamps live in their own preferences file, which has the same name as the
			// key, not in "prefs".
			context.getSharedPreferences(currentTimestamps, Context.MODE_PRIVATE)
					.edit()
					.putString(currentTimestamps, Gson().toJson(timeArray))
					.apply()
		}

		/**
		 * Returns an empty list when nothing or an empty string is stored; otherwise it decodes
		 * the JSON array written by setVerifyTimestamps.
		 */
		fun getVerifyTimestamps(context: Context): List<Long> {
			var timeArray: List<Long> = listOf()
			val timestampsJson = context.getSharedPreferences(currentTimestamps, Context.MODE_PRIVATE)
					.getString(currentTimestamps, null)
			if (timestampsJson != null && timestampsJson.isNotEmpty()) {
				val listType = object : TypeToken<List<Long>>() {}.type
				timeArray = Gson().fromJson(timestampsJson, listType)
			}
			return timeArray
		}

		/**
		 * Empties "prefs", which holds the token, users, flags and notification time, together
		 * with six other named files, each through an asynchronous apply.
		 */
		fun clearAllPreferences(context: Context) {
			// Clear the main preferences
			context.getSharedPreferences("prefs", Context.MODE_PRIVATE)
					.edit()
					.clear()
					.apply()
			// Clear other preferences
			context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
					.edit()
					.clear()
					.apply()
			context.getSharedPreferences("tutorialPrefs", Context.MODE_PRIVATE)
					.edit()
					.clear()
					.apply()
			context.getSharedPreferences("listMapPrefs", Context.MODE_PRIVATE)
					.edit()
					.clear()
					.apply()
			context.getSharedPreferences("chatPrefsName", Context.MODE_PRIVATE)
					.edit()
					.clear()
					.apply()
			context.getSharedPreferences("notificationPrefsName", Context.MODE_PRIVATE)
					.edit()
					.clear()
					.apply()
			context.getSharedPreferences(firstprofile, Context.MODE_PRIVATE)
					.edit()
					.clear()
					.apply()

		}

		@Suppress("unused")
		fun updateNotificationTime(context: Context, timestamp: Long) {
			context.getSharedPreferences("prefs", Context.MODE_PRIVATE)
					.edit()
					.putLong(notificationTimeKeyName, timestamp)
					.apply()
		}

		@Suppress("unused")
		fun getNotificationTime(context: Context?): Long {
			// A stored 0, a missing entry and a null context all yield the current time, so 0
			// cannot be kept as a real timestamp.
			val storedTime = context?.getSharedPreferences("prefs", Context.MODE_PRIVATE)
					?.getLong(notificationTimeKeyName, 0) ?: 0L
			return if (storedTime == 0L) {
				System.currentTimeMillis()
			} else {
				storedTime
			}
		}

		@Suppress("unused")
		fun isFromShareAction(context: Context): Boolean {
			return context.getSharedPreferences("prefs", Context.MODE_PRIVATE)
					.getBoolean(fromShareAction, false)
		}

		@Suppress("unused")
		fun setFromShareAction(context: Context, fromShareActionValue: Boolean) {
			context.getSharedPreferences("prefs", Context.MODE_PRIVATE)
					.edit()
					.putBoolean(fromShareAction, fromShareActionValue)
					.apply()
		}
		@Suppress("unused")
		fun getFlags(context: Context): String? {
			return context.getSharedPreferences("prefs", Context.MODE_PRIVATE)
					.getString(flags, null)
		}

		@Suppress("unused")
		fun setFlags(context: Context, flag: String) {
			context.getSharedPreferences("prefs", Context.MODE_PRIVATE)
					.edit()
					.putString(flags, flag)
					.apply()
		}

		/**
		 * Serialized with plain Gson into the notification file, which clearAllPreferences also
		 * empties.
		 */
		fun setNotificationData(context: Context, notificationModelData: NotificationCompactList) {
			val dataString = Gson().toJson(notificationModelData).toString()
			context.getSharedPreferences("notificationPrefsName", Context.MODE_PRIVATE)
					.edit()
					.putString(notificationList, dataString)
					.apply()
		}

		fun getNotificationData(context: Context): NotificationCompactList? {
			val stringdata = context.getSharedPreferences("notificationPrefsName", Context.MODE_PRIVATE)
					.getString(notificationList, null)
			// Returns null when nothing is stored, because Gson yields null for null input; a
			// JsonSyntaxException from malformed JSON reaches the caller.
			return Gson().fromJson(stringdata, NotificationCompactList::class.java)
		}

	}
}
