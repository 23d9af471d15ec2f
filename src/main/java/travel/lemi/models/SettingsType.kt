/*
 * Declares five constants; declaration order fixes each one's ordinal.
 */
package travel.lemi.models

enum class SettingsType {
    SETTINGS,
    EDIT_PROFILE,
    BUSINESS_EDIT,
    BUSINESS_SETTINGS,
    HELP
}
