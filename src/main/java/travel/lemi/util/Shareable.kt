package travel.lemi.util

import travel.lemi.models.Card
import travel.lemi.models.LemiList
import travel.lemi.models.Post
import travel.lemi.models.User

class Shareable {

    companion object {

        /**
         * Appended only when utm is true.
         */
        private const val utmQuery = "?utm_source=androidapp&utm_medium=share"

        fun profile (user: User, utm: Boolean): String {
            return "https://lemiapp.com/${user.username}${if (utm) utmQuery else ""}"
        }

        fun list (list: LemiList, utm: Boolean): String {
            // If the list has no slug when saved, we don't have the username+slug URL. Use ID only.
            return if (list.slug.isNullOrEmpty() || list.slug?.startsWith("new-list") == true) "https://lemiapp.com/list/${list._id}${if (utm) utmQuery else ""}"
            else "https://lemiapp.com/${list.user?.username}/${list.slug}${if (utm) utmQuery else ""}"
        }

        fun relatedlist (post: Post, utm: Boolean): String {
            // If the list has no slug when saved, we don't have the username+slug URL. Use ID only.
            return if (post.relatedCollection.slug == null || post.relatedCollection.slug!!.startsWith("new-list")) "https://lemiapp.com/list/${post.relatedCollection._id}${if (utm) utmQuery else ""}"
            else "https://lemiapp.com/${post.user?.username}/${post.relatedCollection.slug}${if (utm) utmQuery else ""}"
        }

        /**
         * Pass both list and user, or neither. If only one is null, the !! below throws.
         */
        fun post (list: LemiList?, user: User?, card: Card, utm: Boolean): String {
            return if (list == null && user == null) {
                // Card ID only
                "https://lemiapp.com/card/${card._id}${if (utm) utmQuery else ""}"
            } else {
                "https://lemiapp.com/${user!!.username}/${list!!.slug}/${card.slug}${if (utm) utmQuery else ""}"
            }
        }
    }

}
