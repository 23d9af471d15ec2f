/*
 * Declares an empty internal class with no members.
 */
package travel.lemi.models

internal class UserMessageExternalSyntheticBackport0
