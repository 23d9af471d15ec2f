/*
 * Names four states: none, LEMI empty, GOOGLE empty, or both empty.
 */
package travel.lemi.adapters

enum class DataSwapState {NONE, LEMI_EMPTY, GOOGLE_EMPTY, LEMI_GOOGLE_EMPTY}
