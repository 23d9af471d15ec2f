/*
 * Names three alternative calculation modes as enum constants.
 */
package travel.lemi.fragments

enum class Calculation {
    FromYourLocation,
    InbetweenPlaces,
    FromASpecificPlace,
}
