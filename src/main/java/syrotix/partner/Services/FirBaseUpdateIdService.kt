/*
 * Runs as an IntentService, reading the FCM token stored in the session and, if it is non-empty
 * and the device is online, sending it to the token-update endpoint. The request also carries the
 * platform, device id and the session's user id. The reply only reaches a callback that logs it.
 * Exceptions are printed and swallowed, so a failed upload is not retried here.
 */
package syrotix.partner.Services

import android.app.IntentService
import android.content.Context
import android.content.Intent

import syrotix.partner.Apis.HomeApis
import syrotix.partner.Interfaces.NetworkInterface
import syrotix.partner.Utils.CommonFunctions
import syrotix.partner.Utils.ConnectionDetector
import syrotix.partner.Utils.SessionManager

class FirBaseUpdateIdService : IntentService(TAG) {

    private var context: Context?=null
    private var session: SessionManager?=null

    public override fun onHandleIntent(intent: Intent?) {

        // Both fields are set on each intent before sendRegistrationToServer runs, because it
        // dereferences them with !!.
        context = this
        session = SessionManager(context!!)
        try {
            if (session!!.fcmToken != "") {
                //inserting Token
                sendRegistrationToServer(session!!.fcmToken)

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    private fun sendRegistrationToServer(token: String) {
        // When the device is offline, the token is not sent and nothing is queued.
        if (ConnectionDetector.isConnectingToInternet(context!!)) {
            var params = HashMap<String, String>()
            params["token"] = token
            params["platform"] = "android"
            params["deviceid"] = CommonFunctions.getDeviceId(context!!)
            // The session_key parameter is filled with the session's user id.
            params["session_key"] = session!!.userId
            var apis = HomeApis(params)
             // The reply is only logged.
             apis.execute(HomeApis.TOKEN_UPDATE, callbackTokenUpdate)
        }
    }

    /**
     * Built when the service object is constructed, so it exists before any intent is handled.
     */
    private val callbackTokenUpdate = object : NetworkInterface {
        override fun callback(result: String) {
            CommonFunctions.logData("FcmTokenUpdate", result)
        }
    }

    companion object {
        private val TAG = "FirBaseUpdateIdService"
    }
}
