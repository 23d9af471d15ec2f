/*
 * The two selection states that SelectStateButton turns into its selected flag.
 */
package travel.lemi.views

enum class SelectState {
    SELECTED, UNSELECTED
}
