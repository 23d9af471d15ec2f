/*
 * Link targets that SplashActivity maps a resolved link's type string onto.
 */
package travel.lemi.activities

enum class LinkType {
    POST, LIST, USER, CARD, PRODUCT, STORY, UNKNOWN
}
