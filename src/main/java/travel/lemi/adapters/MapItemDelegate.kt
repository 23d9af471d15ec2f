/*
 * Callbacks a host implements to handle taps on posts, users, usernames, phone numbers, e-mail
 * addresses and links, and to compute a route.
 */
package travel.lemi.adapters

import travel.lemi.models.GeoLocation
import travel.lemi.models.Post
import travel.lemi.models.User

interface MapItemDelegate {
    fun onTapUserName(username: String)
    fun onTapUser(user: User)
    fun onTapMobile(phoneNumber: String)
    fun onTapEmail(emailAddress: String)
    fun onTapLink(link: String)
    fun onTapPost(post: Post, scrollInList: Boolean)
    fun calculateRoute(position: Int, dest: GeoLocation, callback: (String) -> Unit)
}
