/*
 * Checks network availability with the system services of whatever Context is passed in, keeping
 * no state between calls. isConnectingToInternet answers whether any network listed by
 * ConnectivityManager is CONNECTED. connectionType grades the current link as 1 or 0. Only the
 * first method catches exceptions, and it answers false when one occurs.
 */
package syrotix.partner.Utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager

import syrotix.partner.Helpers.CrashlyticsHelper

object ConnectionDetector {

    fun isConnectingToInternet(ctx: Context): Boolean {
        try {
            val cm: ConnectivityManager = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val info = cm.allNetworkInfo
            if (info != null) {
                // Returns on the first connected entry, so one connected network of any type is
                // enough; an empty or null array falls through to false.
                for (anInfo in info) {
                    if (anInfo.getState() == NetworkInfo.State.CONNECTED) {
                        return true
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure, including the service cast, is printed and reported through
            // CrashlyticsHelper, and the method then reports no connection.
            e.printStackTrace()
            CrashlyticsHelper().logException(e)
        }
        return false
    }

    // Returns 1 for Wi-Fi or a 3G/4G mobile network, 0 otherwise
    fun connectionType(context: Context): Int {
        val connManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)

        // A connected Wi-Fi network short-circuits to 1 without checking mobile, so the telephony
        // lookup runs only when Wi-Fi is down or the device reports no Wi-Fi network.
        if (mWifi?.isConnected != true) {

            val mTelephonyManager = context
                    .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val networkType = mTelephonyManager.networkType
            // Only the listed types give 1, so older types such as NETWORK_TYPE_EDGE or
            // NETWORK_TYPE_GPRS reach the else branch; a phone on EDGE with Wi-Fi off gets 0.
            when (networkType) {
                TelephonyManager.NETWORK_TYPE_EHRPD,
                TelephonyManager.NETWORK_TYPE_EVDO_0,
                TelephonyManager.NETWORK_TYPE_EVDO_A,
                TelephonyManager.NETWORK_TYPE_EVDO_B -> return 1
                TelephonyManager.NETWORK_TYPE_HSDPA,
                TelephonyManager.NETWORK_TYPE_HSPA,
                TelephonyManager.NETWORK_TYPE_HSPAP,
                TelephonyManager.NETWORK_TYPE_HSUPA -> return 1
                TelephonyManager.NETWORK_TYPE_LTE -> return 1
                TelephonyManager.NETWORK_TYPE_UMTS -> return 1

                else -> return 0
            }
        }
        return 1
    }

}
