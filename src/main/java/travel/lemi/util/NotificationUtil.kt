/*
 * Keeps the recent notification lines for each conversation and turns them into an inbox-style
 * notification. addOrUpdateNotificationList finds the conversation's entry by id and appends the
 * new text, creating the list or entry when absent. getStyleForNotification renders that entry's
 * lines, and removeSeenNotification drops the entry. The list and style functions catch every
 * exception and return null, so callers must treat null as failure.
 */
package travel.lemi.util

import android.content.Context
import android.graphics.Bitmap
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import android.graphics.Typeface
import android.text.SpannableString
import android.text.style.StyleSpan
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import travel.lemi.models.NotificationCompact
import travel.lemi.models.NotificationCompactItem
import travel.lemi.models.NotificationCompactList
import java.util.concurrent.ExecutionException

fun addOrUpdateNotificationList(
    mainList: NotificationCompactList?,
    convoId: String,
    text: String,
): NotificationCompactList? {
    // A null mainList starts a fresh list with this conversation as its only entry.
    return try {
        if (mainList != null) {
            val index = findIndexOfItem(mainList, convoId)
            addLatestSixNotifion(mainList, index, convoId, text)
        } else {
            val newupdatesList = NotificationCompactList(ArrayList<NotificationCompact>())
            addNewUserNotificationEntry(newupdatesList, text, convoId)
        }
    } catch (ex: Exception) {
        null
    }
}

fun addNewUserNotificationEntry(
    list: NotificationCompactList,
    text: String,
    convoId: String,
): NotificationCompactList? {
    return try {
        val notificationcompactItemList = ArrayList<NotificationCompactItem>()
        notificationcompactItemList.add(NotificationCompactItem(text))
        list.mainNotificationlist.add(
            NotificationCompact(
                convoId,
                notificationcompactItemList
            )
        )
        list
    } catch (ex: Exception) {
        null
    }
}

fun findIndexOfItem(list: NotificationCompactList, convoId: String): Int {
    list.mainNotificationlist.forEachIndexed { index, notificationCompact ->
        if (notificationCompact.id == convoId)
            // Returns the position of the first entry with this id, or -1 when none matches.
            return index
    }
    return -1
}

fun addLatestSixNotifion(
    list: NotificationCompactList,
    index: Int,
    convoId: String,
    text: String,
): NotificationCompactList? {
    try {
        return if (index != -1) {
            // Caps each conversation at four lines. With four already stored, the oldest is
            // removed before appending, so [a,b,c,d] plus e gives [b,c,d,e].
            if (list.mainNotificationlist[index].messageList.size > 3) {
                list.mainNotificationlist[index].messageList.removeAt(0)
                list.mainNotificationlist[index].messageList.add(
                    NotificationCompactItem(text)
                )
            } else {
                list.mainNotificationlist[index].messageList.add(
                    NotificationCompactItem(text)
                )
            }
            list
        } else {
            // An index of -1 means the conversation has no entry yet, so one is appended with this
            // text as its first line.
            val newNotificationList = ArrayList<NotificationCompactItem>()
            newNotificationList.add(NotificationCompactItem(text))
            list.mainNotificationlist.add(
                NotificationCompact(
                    convoId,
                    newNotificationList
                )
            )
            list
        }
    } catch (ex: Exception) {
        return null
    }
}

fun getStyleForNotification(
    convoId: String,
    updatesList: NotificationCompactList,
    nType: String,
    name: String = "",
): NotificationCompat.InboxStyle? {
    try {
        var inboxStyle = NotificationCompat.InboxStyle()
        if (nType == "chat") {
            inboxStyle.setBigContentTitle("@" + name)
        } else if (nType == "groupchat") {
            inboxStyle.setBigContentTitle("@" + name)
        } else {
            inboxStyle.setBigContentTitle("@" + name)
        }
        // An unknown conversation yields a style with only the title and no lines.
        val notificationCompact = updatesList.mainNotificationlist.firstOrNull { it.id == convoId }
        if (notificationCompact == null)
            return inboxStyle

        notificationCompact.messageList.forEach {
            // Group chat lines get a bold sender prefix; chat and other types add the text
            // unchanged.
            if (nType == "chat") {
                inboxStyle.addLine(textNotificationUser(it.text))
            } else if (nType == "groupchat") {
                inboxStyle.addLine(textNotificationGroup(it.text))
            } else {
                inboxStyle.addLine(it.text)
            }
        }
        return inboxStyle
    } catch (ex: Exception) {
        return null
    }
}


fun removeSeenNotification(
    list: NotificationCompactList,
    userId: String,
): NotificationCompactList? {
    try {
        val data = list.mainNotificationlist.firstOrNull { it.id == userId }
        // When no entry matches, data is null, nothing is removed, and the list comes back
        // unchanged.
        list.mainNotificationlist.remove(data)
        return list
    } catch (ex: Exception) {
        return null
    }
}

@Throws(InterruptedException::class, ExecutionException::class)
fun getBitmapFromUrl(context: Context, username: String): Bitmap? {
    // Blocks the calling thread until Glide loads and circle-crops the avatar, so this must not
    // run on the main thread. Load failures surface as ExecutionException.
    val futureTarget = Glide.with(context)
        .asBitmap()
        .load(avatarUrl(username))
        .apply(RequestOptions.circleCropTransform())
        .submit()
    return futureTarget.get()
}

fun avatarUrl(username: String): String {
    return "https://avatars.example/avatar/" + username + "?context=chat"
}

fun getBitmapFromDrawable(context: Context, res: Int, size: Int): Bitmap? {
    val drawable = ContextCompat.getDrawable(context, res)
    // Renders the drawable as a size-by-size square bitmap, or returns null if getDrawable gives
    // null.
    return drawable?.toBitmap(size, size, Bitmap.Config.ARGB_8888)
}

/**
 * A line of a one-to-one chat notification: the message as it came.
 */
fun textNotificationUser(text: String): CharSequence = text

/**
 * A line of a group chat notification, "sender: message", with the sender in bold.
 */
fun textNotificationGroup(text: String): CharSequence {
    val end = text.indexOf(':')
    // Text without a colon after its first character stays plain. For "abc: hi" the colon is at 3,
    // so characters 0 to 3, "abc", become bold.
    if (end <= 0) return text
    return SpannableString(text).apply { setSpan(StyleSpan(Typeface.BOLD), 0, end, 0) }
}
