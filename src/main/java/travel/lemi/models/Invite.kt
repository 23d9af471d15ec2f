/*
 * Holds one invitee's name with mutable lists of email addresses and phone numbers.
 */
package travel.lemi.models

data class Invite(val name: String, val emails: MutableList<String>, val phones : MutableList<String>)
