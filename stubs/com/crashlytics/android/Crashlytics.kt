/*
 * Stand-in for Crashlytics (com.crashlytics.android), which no package registry here serves;
 * written for this project with only what SyroTixApplication and Helpers/CrashlyticsHelper call.
 * Crash reporting needs Crashlytics' servers, so a reported exception goes to the Android log
 * instead (see CrashlyticsCore).
 */
package com.crashlytics.android

import com.crashlytics.android.core.CrashlyticsCore

import io.fabric.sdk.android.Fabric
import io.fabric.sdk.android.Kit

class Crashlytics : Kit() {

    val core = CrashlyticsCore()

    companion object {

        private val unregistered by lazy { Crashlytics() }

        /** The kit registered through Fabric.with, or one of its own when none was. */
        @JvmStatic
        fun getInstance(): Crashlytics = Fabric.kit(Crashlytics::class.java) ?: unregistered
    }
}
