/*
 * Stand-in for Fabric (io.fabric.sdk.android), which no package registry here serves; written for
 * this project with only what Application/SyroTixApplication calls. Crash reporting needs
 * Fabric's servers, so nothing is sent: Fabric.with only registers the kits, for
 * Crashlytics.getInstance() to find.
 */
package io.fabric.sdk.android

import android.content.Context
import android.util.Log

/** A library that Fabric starts, such as Crashlytics. */
abstract class Kit

class Fabric private constructor(internal val kits: List<Kit>, private val debuggable: Boolean) {

    /** The context is taken as the real Builder takes it; nothing here needs it. */
    class Builder(@Suppress("UNUSED_PARAMETER") context: Context) {

        private val kits = ArrayList<Kit>()
        private var debuggable = false

        fun kits(vararg kits: Kit): Builder {
            this.kits.addAll(kits)
            return this
        }

        /** When true, Fabric.with logs the kits it registers. */
        fun debuggable(enabled: Boolean): Builder {
            debuggable = enabled
            return this
        }

        fun build() = Fabric(kits.toList(), debuggable)
    }

    companion object {

        private const val TAG = "Fabric"

        @Volatile
        private var current: Fabric? = null

        /** Registers the fabric's kits; a later call replaces an earlier one. */
        @JvmStatic
        fun with(fabric: Fabric): Fabric {
            current = fabric
            if (fabric.debuggable) Log.d(TAG, "Kits registered: " + fabric.kits.map { it.javaClass.simpleName })
            return fabric
        }

        /** The registered kit of the given class, or null when Fabric.with has not registered one. */
        internal fun <T : Kit> kit(type: Class<T>): T? = current?.kits?.filterIsInstance(type)?.firstOrNull()
    }
}
