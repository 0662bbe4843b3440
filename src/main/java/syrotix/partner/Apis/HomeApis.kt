/*
 * Sends form-style requests to the partner server through NetworkHelper.postRequest. The companion
 * object maps integer request codes to endpoint addresses, each built from Urls.APP_URL_PREFIX. An
 * instance holds one parameter map, and execute picks the endpoint by code and passes the map and
 * the caller's NetworkInterface callback straight to NetworkHelper. Create one HomeApis per set of
 * parameters, then call execute with one of the constants.
 */
package syrotix.partner.Apis

import syrotix.partner.Helpers.NetworkHelper
import syrotix.partner.Interfaces.NetworkInterface
import syrotix.partner.Utils.Urls

class HomeApis(map: HashMap<String, String>) {
    /**
     * Each of the codes 1 to 15 is handled by exactly one branch of execute, and any other value
     * is ignored.
     */
    companion object {
        const val LOGIN = 1
        const val USER_REGISTER = 2
        const val ORDERS_LIST = 3
        const val ORDER_COMMENTS = 4
        const val MAIL_BOX = 5
        const val ORDER_STEPS = 6
        const val ORDCOM_ESSENTIAL = 7
        const val STATES = 8
        const val ORDER_STEPS_UPDATE = 9
        const val UPDATE_USER_DETAIL = 10
        const val ORDER_INTERESTED = 11
        const val TOKEN_UPDATE = 12
        const val PAYMENTS = 13
        const val UPDATE_PAY_DETAIL = 14
        const val CLICK_TO_CALL = 15


        /**
         * These starting values are replaced in the companion's init block, so the address
         * actually used always comes from the prefix concatenation there.
         */
        private var LOGIN_URL = "https://partners.company.example/apiusers/login"
        private var REGISTER_URL = "https://partners.company.example/apiusers/register"
        private var ORDERS_LIST_URL = "https://partners.company.example/apiorders/orders"
        private var ORDER_COMMENTS_URL = "https://partners.company.example/apiorders/order_comments"
        private var MAIL_BOX_URL = "https://partners.company.example/apiget/inbox"
        /**
         * Can be read from outside the class but assigned only inside the companion, and no branch
         * of execute uses it.
         */
        var MAIL_DETAIL_URL = "https://partners.company.example/apiget/read_email"
            private set
        private var ORDER_STEPS_URL = "https://partners.company.example/apiorders/order_details"
        private var ORDCOM_ESSENTIAL_URL = "https://partners.company.example/apiget/order_work_status"
        private var STATES_URL = "https://partners.company.example/apiget/states"
        private var ORDER_STEPS_UPDATE_URL = "https://partners.company.example/apiorders/update_order_stages"
        private var UPDATE_USER_DETAIL_URL = "https://partners.company.example/apiusers/edit_profile"
        private var ORDER_INTERESTED_URL = "https://partners.company.example/apiorders/order_request"
        private var TOKEN_UPDATE_URL = "https://partners.company.example/apiusers/add_fcm_id"
        private var PAYMENTS_URL = "https://partners.company.example/apiusers/payments"
        private var UPDATE_PAY_DETAIL_URL = "https://partners.company.example/apiusers/edit_bank_details"
        private var CLICK_TO_CALL_URL = "https://partners.company.example/apiget/click_to_call"


        /**
         * Runs once, when the class is first initialized, so Urls.APP_URL_PREFIX is read at that
         * moment and a later change to the prefix does not update these addresses. The prefix has
         * to end with a path separator, because each path such as apiusers/login is appended with
         * no separator.
         */
        init {
            // Rebuild every endpoint on the configured server prefix
            CLICK_TO_CALL_URL = Urls.APP_URL_PREFIX + "apiget/click_to_call"
            LOGIN_URL = Urls.APP_URL_PREFIX + "apiusers/login"
            MAIL_BOX_URL = Urls.APP_URL_PREFIX + "apiget/inbox"
            MAIL_DETAIL_URL = Urls.APP_URL_PREFIX + "apiget/read_email"
            ORDCOM_ESSENTIAL_URL = Urls.APP_URL_PREFIX + "apiget/order_work_status"
            ORDERS_LIST_URL = Urls.APP_URL_PREFIX + "apiorders/orders"
            ORDER_COMMENTS_URL = Urls.APP_URL_PREFIX + "apiorders/order_comments"
            ORDER_INTERESTED_URL = Urls.APP_URL_PREFIX + "apiorders/order_request"
            ORDER_STEPS_UPDATE_URL = Urls.APP_URL_PREFIX + "apiorders/update_order_stages"
            ORDER_STEPS_URL = Urls.APP_URL_PREFIX + "apiorders/order_details"
            PAYMENTS_URL = Urls.APP_URL_PREFIX + "apiusers/payments"
            REGISTER_URL = Urls.APP_URL_PREFIX + "apiusers/register"
            STATES_URL = Urls.APP_URL_PREFIX + "apiget/states"
            TOKEN_UPDATE_URL = Urls.APP_URL_PREFIX + "apiusers/add_fcm_id"
            UPDATE_PAY_DETAIL_URL = Urls.APP_URL_PREFIX + "apiusers/edit_bank_details"
            UPDATE_USER_DETAIL_URL = Urls.APP_URL_PREFIX + "apiusers/edit_profile"
        }
    }

    private val networkHelper = NetworkHelper()
    private var params = HashMap<String, String>()

    /**
     * Keeps a reference to the caller's map rather than a copy, so entries the caller changes
     * before execute are sent with the request.
     */
    init {
        this.params = map
    }

    /**
     * Picks the endpoint for type and hands a log label, the address, params and callback to
     * NetworkHelper.postRequest. An unknown type matches no branch, so nothing is sent and the
     * callback is not invoked; for example, execute(16, cb) returns silently. execute can be
     * called more than once on the same instance and reuses the same params each time.
     */
    fun execute(type: Int, callback: NetworkInterface) {
        when (type) {
            LOGIN -> networkHelper.postRequest("Login", LOGIN_URL, params, callback)
            USER_REGISTER -> networkHelper.postRequest("USER_REGISTER", REGISTER_URL, params, callback)
            ORDERS_LIST -> networkHelper.postRequest("Orders List", ORDERS_LIST_URL, params, callback)
            ORDER_COMMENTS -> networkHelper.postRequest("Order Comments", ORDER_COMMENTS_URL, params, callback)
            MAIL_BOX -> networkHelper.postRequest("Mail Box", MAIL_BOX_URL, params, callback)
            ORDER_STEPS -> networkHelper.postRequest("Order Steps", ORDER_STEPS_URL, params, callback)
            ORDCOM_ESSENTIAL -> networkHelper.postRequest("Order Comment Essential", ORDCOM_ESSENTIAL_URL, params, callback)
            STATES -> networkHelper.postRequest("States ", STATES_URL, params, callback)
            ORDER_STEPS_UPDATE -> networkHelper.postRequest("Order Steps Update", ORDER_STEPS_UPDATE_URL, params, callback)
            UPDATE_USER_DETAIL -> networkHelper.postRequest("Update User Detail", UPDATE_USER_DETAIL_URL, params, callback)
            ORDER_INTERESTED -> networkHelper.postRequest("Order Interested", ORDER_INTERESTED_URL, params, callback)
            TOKEN_UPDATE -> networkHelper.postRequest("Token Update", TOKEN_UPDATE_URL, params, callback)
            PAYMENTS -> networkHelper.postRequest("Payments", PAYMENTS_URL, params, callback)
            UPDATE_PAY_DETAIL -> networkHelper.postRequest("Update Pay Detail", UPDATE_PAY_DETAIL_URL, params, callback)
            CLICK_TO_CALL -> networkHelper.postRequest("Click TO Call", CLICK_TO_CALL_URL, params, callback)

        }
    }
}
