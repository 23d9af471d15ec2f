/*
 * Compile-time string constants shared across the package. Because const vals are inlined,
 * changing a value changes it at every use site.
 */
package travel.lemi.util

const val mainPrefsName = "prefs"
const val firstprofileName = "profile"
const val tutorialPrefsName = "tutorialPrefs"
const val listMapPrefsName = "listMapPrefs"
const val timestamps = "timestamps"
const val chatPrefsName = "chatPrefsName"
const val fragmentPrefsName = "fragmentPrefsName"
const val analyticsPrefsName = "MyPrefs"
const val notificationPrefsName = "notificationPrefsName"
const val tabPrefsName = "tabPrefsName"
