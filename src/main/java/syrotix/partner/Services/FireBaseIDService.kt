/*
 * Reacts to FCM token refreshes by saving the new token in the session and then starting
 * FirBaseUpdateIdService. That service reads the saved token back from the session and uploads it.
 */
package syrotix.partner.Services

import android.content.Intent

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService

import syrotix.partner.Utils.CommonFunctions
import syrotix.partner.Utils.SessionManager

class FireBaseIDService : FirebaseInstanceIdService() {

    override fun onTokenRefresh() {


        try {

            val refreshedToken = FirebaseInstanceId.getInstance().token
            // A null token throws here and is caught below, so nothing is saved or started.
            CommonFunctions.logData("Refreshed token: ", refreshedToken!!)
            if (refreshedToken != "") {
                // The token must be saved before the service starts, because the service reads it
                // from the session and not from the intent.
                val session = SessionManager(applicationContext)
                session.fcmToken = refreshedToken

                val startNotificationService = Intent(this, FirBaseUpdateIdService::class.java)
                startService(startNotificationService)

            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
