/*
 * Stand-in for Firebase's RemoteMessage (com.google.firebase.messaging), which no package registry
 * here serves at a version that has it; written for this project with only what
 * Services/FireBaseMsgService reads: the sender and the data pairs.
 */
package com.google.firebase.messaging

import android.content.Intent

class RemoteMessage internal constructor(val from: String?, val data: Map<String, String>) {

    internal companion object {

        /**
         * The message an intent carries: from is its "from" extra, data its other string extras.
         * Null when the intent has no "from" extra, so it carries no message.
         */
        fun fromIntent(intent: Intent?): RemoteMessage? {
            val extras = intent?.extras ?: return null
            val from = extras.getString("from") ?: return null
            val data = HashMap<String, String>()
            for (key in extras.keySet()) {
                @Suppress("DEPRECATION")
                val value = extras.get(key)
                if (key != "from" && value is String) data[key] = value
            }
            return RemoteMessage(from, data)
        }
    }
}
