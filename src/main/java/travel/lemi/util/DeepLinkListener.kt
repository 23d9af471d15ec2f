/*
 * Callback contract for a deep-link handler, with one method per resolved link kind that passes
 * the matching model, id or username, plus onLinkTypeUnknown with the url and onNullException.
 */
package travel.lemi.util

import travel.lemi.activities.LinkType
import travel.lemi.models.Card
import travel.lemi.models.LemiList
import travel.lemi.models.Post

interface DeepLinkListener {
    fun onLinkTypeList(type: LinkType, listForComment: LemiList, comments: Boolean, id: String?)
    fun onLinkTypePost(post: Post, type: LinkType, lemiList: LemiList)
    fun onLinkTypeCard(card: Card, type: LinkType)
    fun onLinkTypeUsername(username: String)
    fun onLinkTypeUnknown(type: LinkType, url: String)
    fun onLinkTypeProducts(id: String, userid: String, type: LinkType)
    fun onNullException()
}
