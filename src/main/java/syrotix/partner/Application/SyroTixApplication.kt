/*
 * Sets up crash reporting through Fabric with the Crashlytics kit when the process starts, and
 * installs MultiDex once the base context is attached.
 */
package syrotix.partner.Application

import android.app.Application
import android.content.Context
import android.support.multidex.MultiDex

import com.crashlytics.android.Crashlytics

import io.fabric.sdk.android.Fabric

class SyroTixApplication : Application() {

    override fun onCreate() {
        super.onCreate()

        val fabric = Fabric.Builder(this)
            .kits(Crashlytics())
            .debuggable(true)
            .build()
        Fabric.with(fabric)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex must be installed here, before onCreate runs, so classes in secondary dex files
        // can load.
        MultiDex.install(this)
    }
}
