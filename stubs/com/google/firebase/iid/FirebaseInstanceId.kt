/*
 * Stand-in for Firebase's FirebaseInstanceId (com.google.firebase.iid), which no package registry
 * here serves at a version that has it; written for this project with only what
 * Services/FireBaseIDService calls. Tokens come from Firebase's servers, so this install's token is
 * made here instead: a random UUID, made once and then kept in the app's SharedPreferences.
 */
package com.google.firebase.iid

import android.content.Context

import java.util.UUID

class FirebaseInstanceId private constructor(private val context: Context) {

    /** This install's token, made on first use and the same ever after. */
    val token: String?
        get() = synchronized(FirebaseInstanceId::class.java) {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            prefs.getString(KEY_TOKEN, null) ?: UUID.randomUUID().toString().also {
                prefs.edit().putString(KEY_TOKEN, it).commit()
            }
        }

    companion object {

        private const val PREFS_NAME = "firebase_instance_id_standin"
        private const val KEY_TOKEN = "token"

        @Volatile
        private var instance: FirebaseInstanceId? = null

        /** Records the app's context; FirebaseInstanceIdService does it when it is created. */
        internal fun attach(context: Context) {
            instance = FirebaseInstanceId(context.applicationContext)
        }

        /** Throws IllegalStateException until a FirebaseInstanceIdService has been created. */
        @JvmStatic
        fun getInstance(): FirebaseInstanceId = instance
            ?: throw IllegalStateException("FirebaseInstanceId has no context until FirebaseInstanceIdService is created")
    }
}
