/*
 * Two constants, PROFILE and COVER, for telling image requests apart.
 */
package travel.lemi.fragments

enum class ImageRequestor {
    PROFILE,
    COVER
}
