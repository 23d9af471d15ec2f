/*
 * Declares one hook, gsonPostProcess, for implementers to run extra processing.
 */
package travel.lemi.api

interface PostProcessable {
	fun gsonPostProcess()
}
