/*
 * Stand-in for Firebase's FirebaseInstanceIdService (com.google.firebase.iid), which no package
 * registry here serves at a version that has it; written for this project with only what
 * Services/FireBaseIDService overrides. The real library starts this service when the token is
 * new; here whoever starts it (Android, or a test) gets onTokenRefresh called, on the main thread,
 * and the service then stops.
 */
package com.google.firebase.iid

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseInstanceIdService : Service() {

    override fun onCreate() {
        super.onCreate()
        FirebaseInstanceId.attach(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        onTokenRefresh()
        stopSelf(startId)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /** Called when the token is new; FirebaseInstanceId.getInstance().token gives it. */
    open fun onTokenRefresh() {
    }
}
