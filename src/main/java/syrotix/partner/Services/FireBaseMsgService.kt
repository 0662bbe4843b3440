/*
 * Handles incoming FCM messages by logging the message and its sender, then setting the session
 * flag that marks a new notification as arrived.
 */
package syrotix.partner.Services

import android.graphics.Bitmap
import android.os.Build
import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import java.util.Random

import syrotix.partner.R
import syrotix.partner.Utils.SessionManager

class FireBaseMsgService : FirebaseMessagingService() {
    private var bitmap: Bitmap? = null
    private var session: SessionManager?=null

    private val notificationIcon: Int
        get() {
            // API 21 and later get the drawable icon, and older versions get the launcher mipmap.
            val useWhiteIcon = Build.VERSION.SDK_INT >= 21
            return if (useWhiteIcon) R.drawable.mycorporation else R.mipmap.ic_launcher
        }

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        // A null message or null sender throws here, before the flag is set, so that message never
        // sets it.
        Log.d("remoteMessage", remoteMessage!!.toString())
        Log.d(TAG, "From: " + remoteMessage.from!!)
        val action = remoteMessage.data["body"]
        // Flag that a new notification has arrived
        session = SessionManager(this)
        session!!.setIsNewNotification(true)


    }


    /**
     * Returns a value from 1 to 100. For example, nextInt(100) giving 0 yields 1, and giving 99
     * yields 100.
     */
    private fun generateRandomId(): Int {
        val rn = Random()
        val range = 100 - 1 + 1
        val randomNum = rn.nextInt(range) + 1

        return randomNum
    }


    companion object {
        private var TAG = "MyFirebaseMsgService"
    }
}
