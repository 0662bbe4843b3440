/*
 * Holds app-wide constants: a request code and fixed user-facing messages for permission, generic
 * and connectivity failures.
 */
package syrotix.partner.Utils

object StaticData {

    var REQUEST_APP_SETTINGS = 300

    val UnAuthorisedMessage = "You have not authorised to access this feature, Please grant permission from your Boss..!!"

    val TAG_TRY_AGAIN_ERROR_MESSAGE = "We apologise something went wrong. Please try again."

    val TAG_OOPS_ERROR_MESSAGE = "oops something went wrong..!!"

    val TAG_CONNECTIVITY_ERROR_MESSAGE = "We couldn't find an active internet connection. Please try again."

}
