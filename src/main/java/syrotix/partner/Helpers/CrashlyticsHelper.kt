/*
 * Forwards a caught exception to Crashlytics as a non-fatal report through the shared instance's
 * core.
 */
package syrotix.partner.Helpers

import com.crashlytics.android.Crashlytics

class CrashlyticsHelper {

    fun logException(e: Exception) = Crashlytics.getInstance().core.logException(e)
}
