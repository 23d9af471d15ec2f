// Stand-in for com.onesignal.OneSignal (OneSignal push, a push-delivery service): the served SDK needs
// WorkManager and Google's push services, which can't run here. It keeps what the app sets, with only the
// members the app calls; a run plays the push service's part with notificationOpened / notificationReceived.
package com.onesignal

import android.content.Context
import org.json.JSONObject

object OneSignal {
    enum class LOG_LEVEL { NONE, VERBOSE }

    fun interface OSNotificationOpenedHandler {
        fun notificationOpened(result: OSNotificationOpenedResult?)
    }

    fun interface OSNotificationWillShowInForegroundHandler {
        fun notificationWillShowInForeground(event: OSNotification?)
    }

    var appContext: Context? = null
    var assignedAppId: String? = null
    val tags = mutableMapOf<String, String?>()
    private var openedHandler: OSNotificationOpenedHandler? = null
    private var foregroundHandler: OSNotificationWillShowInForegroundHandler? = null

    fun setLogLevel(logLevel: LOG_LEVEL, visualLevel: LOG_LEVEL) {}

    fun initWithContext(context: Context) {
        appContext = context
    }

    fun setAppId(id: String) {
        assignedAppId = id
    }

    fun setNotificationOpenedHandler(handler: OSNotificationOpenedHandler) {
        openedHandler = handler
    }

    fun setNotificationWillShowInForegroundHandler(handler: OSNotificationWillShowInForegroundHandler) {
        foregroundHandler = handler
    }

    fun sendTag(key: String, value: String?) {
        tags[key] = value
    }

    /** The user opened a notification carrying this data. */
    fun notificationOpened(additionalData: JSONObject?, type: OSNotificationAction.ActionType = OSNotificationAction.ActionType.Opened) {
        openedHandler?.notificationOpened(OSNotificationOpenedResult(OSNotificationAction(type), OSNotification(additionalData)))
    }

    /** A notification arrived while the app was in the foreground. */
    fun notificationReceived(additionalData: JSONObject?) {
        foregroundHandler?.notificationWillShowInForeground(OSNotification(additionalData))
    }
}

class OSNotification(val additionalData: JSONObject?)

class OSNotificationAction(val type: ActionType) {
    enum class ActionType { Opened, ActionTaken }

    override fun toString() = type.name
}

class OSNotificationOpenedResult(val action: OSNotificationAction, val notification: OSNotification)
