/*
 * Three visibility levels a list can have.
 */
package travel.lemi.models

enum class ListPrivacy {
    IsMe,
    IsPublic,
    IsFollowing
}
