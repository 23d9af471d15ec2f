/*
 * Sets up process-wide services when the application starts and turns opened push notifications
 * into launches of SplashActivity. onCreate stores the instance in a static field, asks the Maps
 * SDK for the latest renderer, and configures OneSignal with a handler that reads "path" and
 * "ntype" from the notification's additional data. It then sets up FindsAnalytics and opens an
 * install-referrer connection. When that connection reports OK, getReferrerData parses the
 * referrer string, copies utm_source into vendingTag and ends the connection. Every notification
 * launch clears the current task, so SplashActivity starts as the new root and receives the
 * payload through intent data or extras.
 */
package travel.lemi

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.RemoteException
import android.util.Log
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapsSdkInitializedCallback
import com.onesignal.OSNotificationAction
import com.onesignal.OSNotificationOpenedResult
import com.onesignal.OneSignal
import java.util.HashMap
import org.json.JSONObject
import travel.lemi.activities.SplashActivity
import travel.lemi.util.FindsAnalytics

class App : Application(), OnMapsSdkInitializedCallback {

    /**
     * These fields are process-wide statics. context is assigned at the start of onCreate and is
     * the Context the notification intents are built with. vendingTag is overwritten only by
     * getReferrerData.
     */
    companion object {
        var TAG = App::class.java.simpleName
        var context: App? = null
        var vendingTag: String = ""
        var NOTIFICATION_RECEIVED = "notification_received"
    }

    /**
     * Assigned in onCreate before startConnection. getReferrerData is called only from the
     * connection callback, so the field is always initialized by the time it is read there.
     */
    private lateinit var referrerClient: InstallReferrerClient
    override fun onCreate() {
        super.onCreate()

        context = this

        // Passing this as the callback means onMapsSdkInitialized reports the renderer the SDK
        // actually chose. LATEST is only a preference.
        MapsInitializer.initialize(
            applicationContext, MapsInitializer.Renderer.LATEST, this
        )

        // OneSignal Initialization
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE)
        OneSignal.initWithContext(this)
        OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID")

        // Called when the user opens a notification. The code assumes result is non-null and does
        // not check it.
        OneSignal.setNotificationOpenedHandler(object : OneSignal.OSNotificationOpenedHandler {
            override fun notificationOpened(result: OSNotificationOpenedResult?) {

                val resultaction: OSNotificationAction.ActionType = result!!.action.type
                val data: JSONObject? = result.notification.additionalData

                if (data != null) {
                    // optString returns "" for a missing key, so an absent path or ntype reads as
                    // empty. ntype is lowercased, so "Wallet" and "WALLET" both reach the "wallet"
                    // branch.
                    val path = data.optString("path")
                    val nType = data.optString("ntype").lowercase()
                    if (path.isNotEmpty()) {
                        // The path is appended after the fixed prefix with no slash added and no
                        // encoding. For example, path "trips/42" gives the prefix followed
                        // directly by "trips/42".
                        val url = "https://travel-app.example/$path"
                        val intent2 = Intent(context, SplashActivity::class.java)
                        intent2.setData(Uri.parse(url))
                        // NEW_TASK is needed to start an activity from the Application context.
                        // CLEAR_TASK removes any activities already in that task, so
                        // SplashActivity becomes its root.
                        intent2.flags =
                            Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        // The path travels twice, inside the URI data and as a plain extra.
                        intent2.putExtra("path", path)
                        startActivity(intent2)
                    }
                    Log.e("ntype--", "" + nType)
                    // This runs only when there is no path, so a payload carrying both path and
                    // ntype launches SplashActivity once, for the path. An ntype matching no branch
                    // starts nothing.
                    if (path.isEmpty() && nType.isNotEmpty()) {
                        when (nType) {
                            "gift_coupon" -> {
                                // With no "gift_coupon" key this extra is "gift_coupon", not
                                // empty. By contrast, groupchat and chat fall back to "".
                                val gift_coupon = data.optString("gift_coupon", "gift_coupon")
                                val intent2 = Intent(context, SplashActivity::class.java)
                                intent2.flags =
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                                intent2.putExtra("gift_coupon", gift_coupon)
                                startActivity(intent2)
                            }
                            "groupchat" -> {
                                val groupchat = data.optString("groupchat")
                                val intent2 = Intent(context, SplashActivity::class.java)
                                intent2.flags =
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                                intent2.putExtra("groupchat", groupchat)
                                startActivity(intent2)
                            }
                            "wallet" -> {
                                val intent2 = Intent(context, SplashActivity::class.java)
                                intent2.flags =
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                                // wallet and challenge carry only a fixed marker string and copy
                                // nothing from the payload.
                                intent2.putExtra("wallet", "wallet")
                                startActivity(intent2)
                            }
                            "chat" -> {
                                val chat = data.optString("chat")
                                val intent2 = Intent(context, SplashActivity::class.java)
                                intent2.flags =
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                                intent2.putExtra("chat", chat)
                                startActivity(intent2)
                            }
                            "collection_bookmark" -> {
                                // collection_bookmark, collection_like, user_bookmark and welcome
                                // all send the same "welcome" extra. SplashActivity therefore
                                // cannot tell these four types apart.
                                val intent2 = Intent(context, SplashActivity::class.java)
                                intent2.flags =
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                                intent2.putExtra("welcome", "welcome")
                                startActivity(intent2)
                            }
                            "collection_like" -> {
                                val intent2 = Intent(context, SplashActivity::class.java)
                                intent2.flags =
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                                intent2.putExtra("welcome", "welcome")
                                startActivity(intent2)
                            }

                            "welcome" -> {
                                val intent2 = Intent(context, SplashActivity::class.java)
                                intent2.flags =
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                                intent2.putExtra("welcome", "welcome")
                                startActivity(intent2)
                            }
                            "challenge" -> {
                                val intent2 = Intent(context, SplashActivity::class.java)
                                intent2.flags =
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                                intent2.putExtra("challenge", "challenge")
                                startActivity(intent2)
                            }
                            "user_bookmark" -> {
                                val intent2 = Intent(context, SplashActivity::class.java)
                                intent2.flags =
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                                intent2.putExtra("welcome", "welcome")
                                startActivity(intent2)
                            }
                        }
                    }
                }
                // The button-press log runs for ActionTaken whether or not a launch happened
                // above. A plain tap on the notification only routes.
                if (resultaction == OSNotificationAction.ActionType.ActionTaken) Log.i(
                    "OneSignalExample",
                    "Button pressed with id: " + result.action
                )
            }
        })

        FindsAnalytics.setup()

        // startConnection is asynchronous, so the referrer may be read after onCreate has
        // returned.
        referrerClient = InstallReferrerClient.newBuilder(this@App).build()
        referrerClient.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                // Only OK reads the referrer. Any other code ends the connection, and a later
                // disconnect is ignored, with no retry.
                when (responseCode) {
                    InstallReferrerClient.InstallReferrerResponse.OK -> {
                        // Connection established.
                        getReferrerData()

                    }
                    else -> referrerClient.endConnection()
                }
            }

            override fun onInstallReferrerServiceDisconnected() {
            }
        })


    }

    /**
     * Only logs the chosen renderer; nothing else depends on the choice here.
     */
    override fun onMapsSdkInitialized(renderer: MapsInitializer.Renderer) {
        when (renderer) {
            MapsInitializer.Renderer.LATEST -> Log.d(
                TAG,
                "The latest version of the renderer is used."
            )
            MapsInitializer.Renderer.LEGACY -> Log.d(
                TAG,
                "The legacy version of the renderer is used."
            )
        }
    }

    /**
     * The referrer is split on "&" and then on "=". For example, "utm_source=abc&x&k=1=2" gives
     * utm_source=abc and k=1: "x" is dropped because it has no "=", and "1=2" keeps only the part
     * before the second "=". Repeated keys keep the last value, and no URL decoding is done.
     */
    private fun getReferrerData() {
        try {
            // getInstallReferrer may throw RemoteException, which is caught below. Any other
            // exception propagates, but the finally block still runs.
            val response: ReferrerDetails = referrerClient.getInstallReferrer()
            val referrerUrl: String = response.getInstallReferrer()
            val myMap: MutableMap<String, String> = HashMap()
            val split = referrerUrl.split("&".toRegex()).toTypedArray()

            for (i in split) {
                val param = i.split("=".toRegex()).toTypedArray()
                if (param.size >= 2) {
                    myMap[param[0]] = param[1]
                }
            }
            // vendingTag changes only when utm_source is present and non-empty; otherwise it keeps
            // its earlier value.
            if (!myMap["utm_source"].isNullOrEmpty()) {
                Log.e("myMap", "" + myMap["utm_source"])
                Log.e("referrerUrl", "" + referrerUrl)
                vendingTag = "" + myMap["utm_source"]
            }

        } catch (e: RemoteException) {
            Log.e("referrerUrl", "android.os.RemoteException while fetching referrer data")
        } finally {
            // The connection is ended whether or not getInstallReferrer succeeds.
            referrerClient.endConnection()
        }
    }
}
