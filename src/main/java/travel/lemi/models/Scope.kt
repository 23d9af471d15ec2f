/*
 * Two-value choice between the Everyone and Following scopes.
 */
package travel.lemi.models

enum class Scope {
    Everyone,
    Following
}
