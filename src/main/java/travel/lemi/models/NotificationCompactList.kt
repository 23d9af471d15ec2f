/*
 * Wraps several NotificationCompact groups in a single top-level list.
 */
package travel.lemi.models

import java.util.ArrayList

data class NotificationCompactList(val mainNotificationlist: ArrayList<NotificationCompact>){

}
