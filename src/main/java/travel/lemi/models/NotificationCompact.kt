/*
 * Groups a list of compact notification items under one id.
 */
package travel.lemi.models

import java.util.ArrayList

data class NotificationCompact(
        val id: String,
        val messageList:ArrayList<NotificationCompactItem>)
{

}
