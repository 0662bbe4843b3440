/*
 * Stand-in for Crashlytics' CrashlyticsCore (com.crashlytics.android.core), which no package
 * registry here serves; written for this project. A logged exception is written to the Android
 * log, under the tag "Crashlytics", with its stack trace.
 */
package com.crashlytics.android.core

import android.util.Log

class CrashlyticsCore {

    fun logException(throwable: Throwable) {
        Log.e(TAG, "Non-fatal exception", throwable)
    }

    private companion object {
        const val TAG = "Crashlytics"
    }
}
