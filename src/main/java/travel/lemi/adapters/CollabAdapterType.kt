/*
 * Names the three modes that set how CollaboratorsAdapter handles checkbox changes.
 */
package travel.lemi.adapters

enum class CollabAdapterType {
    CHECKED,
    PEOPLE_YOU_MAY_KNOW,
    MAIN
}
