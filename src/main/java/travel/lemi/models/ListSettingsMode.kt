/*
 * Four list-settings modes: one edit mode and three creation variants.
 */
package travel.lemi.models

enum class ListSettingsMode {
    CREATE_AND_ADD_CARD,
    EDIT,
    CREATE_AND_GO_BACK,
    CREATE_AND_GOTO_LIST
}
