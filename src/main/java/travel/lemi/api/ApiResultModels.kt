/*
 * Declares plain data classes with no behavior, nested in one object so they share a namespace,
 * each holding the fields of one result shape. Most fields are val and fixed at construction; only
 * SocialsLinkResult and DeepLinkResult expose var fields. The direction types nest:
 * DirectionResults holds Routes, each with Steps, Legs and a PolyLine, and each Leg holds a
 * Distance and a Duration.
 */
package travel.lemi.api

import travel.lemi.models.City
import travel.lemi.models.CountryVanity
import travel.lemi.models.Invite
import travel.lemi.models.PlaceVanity
import travel.lemi.models.Suggested
import travel.lemi.models.User

object ApiResultModels {

    data class ErrorResult(val message: String)

    data class UserSearchResult(val users: List<User>)

    /**
     * analytics is nullable, so readers must handle its absence; when present it maps string keys
     * to integer counts.
     */
    data class LoginResult(val token: String, val user: User, val analytics: Map<String, Int>?)

    data class SuccessResult(val success: Boolean)

    data class SuccessResultMessage(val message: String)

    data class NumLikesResult(val num_likes: Int)

    data class HandoverLinkResult(val url: String)

    /**
     * error is the one var here, so it can be set after construction while url and isValid stay
     * fixed.
     */
    data class SocialsLinkResult(val url: String, val isValid: Boolean, var error: String?)

    data class WalletDetailsResult(val gems: Int, val couponPurchases: Int, val loyaltyCards: Int)

    /**
     * Every field is mutable and all but type are nullable, so any mix of the others may be null.
     */
    data class DeepLinkResult(
        var type: String,
        var card: String?,
        var product: String?,
        var list: String?,
        var user: String?,
        var username: String?,
        var comments: Boolean?
    )

    data class SuggestedInviteResult(val suggested: ArrayList<Suggested>, val invites: ArrayList<Invite>)

    /**
     * successes and errors are separate integer counts kept alongside the collaborator list.
     */
    data class CollaboratorsResult(
        val collaborators: ArrayList<User>,
        val successes: Int,
        val errors: Int
    )

    data class CityVanityResult(
        val cities: List<City>
    )

    data class CountryVanityResult(
        val countries: List<CountryVanity>
    )

    data class PlacesVanityResult(
        val places: List<PlaceVanity>
    )

    data class UserResult(
        val user: User
    )

    data class TranslationResult(
        val result: String
    )

    data class CityResult(
        val city: String
    )

    data class Muted(
        val muted: Boolean
    )

    data class DirectionResults(
        val routes: List<Route>
    )

    /**
     * Each route has a polyline string per step and one overview polyline.
     */
    data class Route(
        val steps: List<Step>,
        val legs: List<Leg>,
        val overview_polyline: PolyLine
    )

    data class Step(
        val polyline: String
    )

    data class Leg(
        val distance: Distance,
        val duration: Duration
    )

    /**
     * Distance and Duration have the same shape: a text form plus an integer value.
     */
    data class Distance(
        val text: String,
        val value: Int
    )

    data class Duration(
        val text: String,
        val value: Int
    )

    data class PolyLine(
        val points: String
    )

}
