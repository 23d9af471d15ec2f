/*
 * Declares an empty class with no members, state or behaviour.
 */
package travel.lemi.models

class CityExternalSyntheticBackport0
