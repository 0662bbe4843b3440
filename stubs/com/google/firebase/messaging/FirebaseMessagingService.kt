/*
 * Stand-in for Firebase's FirebaseMessagingService (com.google.firebase.messaging), which no
 * package registry here serves at a version that has it; written for this project with only what
 * Services/FireBaseMsgService overrides. Push messages come from Firebase's servers; here a message
 * arrives as the intent that starts this service (see RemoteMessage), onMessageReceived is called
 * with it on the main thread, and the service then stops. An intent without a message is ignored.
 */
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val message = RemoteMessage.fromIntent(intent)
        if (message != null) onMessageReceived(message)
        stopSelf(startId)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    open fun onMessageReceived(remoteMessage: RemoteMessage?) {
    }
}
