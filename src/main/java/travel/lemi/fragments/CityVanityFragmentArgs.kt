/*
 * Carries a required userid and a nullable username, and converts them to and from a Bundle or a
 * SavedStateHandle under the keys "userid" and "username". The from* factories throw
 * IllegalArgumentException when either key is absent, and also when userid is present but null. A
 * username stored as null is accepted. Because the to* methods always write both keys, a null
 * username still leaves its key present, so it reads back as null rather than failing.
 */
package travel.lemi.fragments

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class CityVanityFragmentArgs(
	val userid: String,
	val username: String?
) : NavArgs {
	fun toBundle(): Bundle {
		val result = Bundle()
		result.putString("userid", this.userid)
		result.putString("username", this.username)
		return result
	}

	fun toSavedStateHandle(): SavedStateHandle {
		val result = SavedStateHandle()
		result.set("userid", this.userid)
		result.set("username", this.username)
		return result
	}

	companion object {
		@JvmStatic
		fun fromBundle(bundle: Bundle): CityVanityFragmentArgs {
			// Sets the class loader before any read so the bundle can unparcel its contents with
			// this app's classes.
			bundle.setClassLoader(CityVanityFragmentArgs::class.java.classLoader)
			val __userid : String?
			if (bundle.containsKey("userid")) {
				__userid = bundle.getString("userid")
				if (__userid == null) {
					throw IllegalArgumentException("Argument \"userid\" is marked as non-null but was passed a null value.")
				}
			} else {
				throw IllegalArgumentException("Required argument \"userid\" is missing and does not have an android:defaultValue")
			}
			val __username : String?
			if (bundle.containsKey("username")) {
				// Unlike userid, a null here is kept: only the key has to exist.
				__username = bundle.getString("username")
			} else {
				throw IllegalArgumentException("Required argument \"username\" is missing and does not have an android:defaultValue")
			}
			return CityVanityFragmentArgs(__userid, __username)
		}

		@JvmStatic
		fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): CityVanityFragmentArgs {
			val __userid : String?
			if (savedStateHandle.contains("userid")) {
				__userid = savedStateHandle["userid"]
				if (__userid == null) {
					throw IllegalArgumentException("Argument \"userid\" is marked as non-null but was passed a null value")
				}
			} else {
				throw IllegalArgumentException("Required argument \"userid\" is missing and does not have an android:defaultValue")
			}
			val __username : String?
			if (savedStateHandle.contains("username")) {
				// The handle path follows the same rule: a stored null is accepted, but an absent
				// key throws.
				__username = savedStateHandle["username"]
			} else {
				throw IllegalArgumentException("Required argument \"username\" is missing and does not have an android:defaultValue")
			}
			return CityVanityFragmentArgs(__userid, __username)
		}
	}
}
