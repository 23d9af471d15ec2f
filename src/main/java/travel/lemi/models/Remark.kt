/*
 * Plain record of a text remark with its user, creation time and optional card.
 */
package travel.lemi.models

import java.util.Date

data class Remark(
    var _id: String,
    var text: String,
    var user: User,
    var created: Date,
    var card: Card?
)
