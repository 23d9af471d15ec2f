package travel.lemi.models

/**
 * One line of a grouped notification.
 */
data class NotificationCompactItem(val text: String)
