/*
 * Shows the partner's new orders. onCreate builds the toolbar and then requests orders through
 * HomeApis, whose reply arrives later in callbackOrders. The callback parses the JSON with Gson
 * and, depending on the message and response code, forces a fresh login, shows the empty-state
 * text, shows a snackbar message, or hands the list to setUpNewOrdersData. That method creates the
 * adapter that the menu's search view filters, so anything typed before the reply arrives filters
 * nothing. Going back opens HomeActivity when this screen is the only one in its task.
 */
package syrotix.partner.Activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.View
import android.widget.TextView

import com.google.gson.Gson

import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_new_orders.*

import syrotix.partner.Adapters.NewOrdersListAdapter
import syrotix.partner.Apis.HomeApis
import syrotix.partner.Helpers.CrashlyticsHelper
import syrotix.partner.Helpers.SnackBarHelper
import syrotix.partner.Interfaces.NetworkInterface
import syrotix.partner.Models.ApiMyOrders
import syrotix.partner.Models.TableOrderData
import syrotix.partner.R
import syrotix.partner.Utils.CommonFunctions
import syrotix.partner.Utils.ConnectionDetector
import syrotix.partner.Utils.SessionManager
import syrotix.partner.Utils.StaticData

class NewOrdersActivity : BaseActivity() {

    /**
     * Assigned in onCreate and read with !! by the callback and the list setup, so those must run
     * after onCreate sets it.
     */
    private var context:Context? = null
    /**
     * Stays null until a successful reply with at least one order; the search listeners use ?. so
     * queries before then do nothing.
     */
    private var ordersListAdapter: NewOrdersListAdapter? = null
    private var searchView: SearchView? = null
    private var session: SessionManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Any failure during setup is printed and logged instead of crashing, which can leave the
        // screen partly built.
        try {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_new_orders)
            context = this
            session = SessionManager(this)
            setUpUiElements()
            // Must come after the session is created, because the request reads the session user
            // id and partner id with !!.
            getOrdersFromApi()
        } catch (e: Exception) {
            e.printStackTrace()
            CrashlyticsHelper().logException(e)
        }
    }

    private fun getOrdersFromApi() {
        if(ConnectionDetector.isConnectingToInternet(this)) {
            showPD()
            // Sends the session user id as session_key, a fixed order_working_status of "1", and
            // the partner id from the stored user data.
            val params = HashMap<String,String>()
            params["session_key"] = session!!.userId
            params["order_working_status"] = "1"
            params["partner_id"] = session!!.userData.partner_id
            val homeApis = HomeApis(params)
            // The reply goes to callbackOrders, which dismisses the progress dialog shown above.
            homeApis.execute(HomeApis.ORDERS_LIST, callbackOrders)
        }
        else {
            // When offline, no request is sent and no progress dialog is shown, only a short
            // snackbar.
            SnackBarHelper(rlRootNewOrders, StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE, SnackBarHelper.SHORT)
        }
    }

    private val callbackOrders = object: NetworkInterface {
        override fun callback(result: String) {
            try {
                // Runs first so the dialog closes even if parsing below throws.
                dismissPD()
                CommonFunctions.logData("NewOrders ", result)
                val apiMyOrders = Gson().fromJson(result, ApiMyOrders::class.java)
                if(apiMyOrders!=null){
                    // This check comes before responseCode, so an "Invalid Session" message forces
                    // a login whatever the code is.
                    if (apiMyOrders.message == "Invalid Session") {
                        CommonFunctions.showForceLoginDialog(context!!)
                    }
                    else if (apiMyOrders.responseCode == 1 ) {
                        val tableMyOrderData = apiMyOrders.data
                        // With zero orders only tvNoItems is shown and the list is left as it was;
                        // with three orders the text is hidden and the list is built.
                        if(tableMyOrderData.size>0){
                            tvNoItems.visibility = View.GONE
                            setUpNewOrdersData(tableMyOrderData)
                        }
                        else {
                            tvNoItems.visibility = View.VISIBLE
                        }
                    }
                    else {
                        SnackBarHelper(rlRootNewOrders, apiMyOrders.message, SnackBarHelper.SHORT)
                    }
                }
                else {
                    SnackBarHelper(rlRootNewOrders, StaticData.TAG_TRY_AGAIN_ERROR_MESSAGE, SnackBarHelper.SHORT)
                }

            } catch (e: Exception) {
                // Any exception, including a null data list, is logged and reported with a generic
                // snackbar.
                e.printStackTrace()
                CrashlyticsHelper().logException(e)
                SnackBarHelper(rlRootNewOrders, StaticData.TAG_OOPS_ERROR_MESSAGE, SnackBarHelper.SHORT)
            }
        }
    }

    /**
     * Builds a new adapter and a vertical layout manager on each call, so later search filtering
     * acts on this list.
     */
    private fun setUpNewOrdersData(tableMyOrderData: ArrayList<TableOrderData>) {
        try {
            rvNewOrders!!.visibility = View.VISIBLE
            ordersListAdapter = NewOrdersListAdapter(context!!, tableMyOrderData)
            val llm = LinearLayoutManager(context)
            llm.orientation = LinearLayoutManager.VERTICAL
            rvNewOrders!!.layoutManager = llm
            rvNewOrders!!.adapter = ordersListAdapter
            CommonFunctions.listSlideAnimation(context!!, rvNewOrders!!)
        } catch (e: Exception) {
            e.printStackTrace()
            CrashlyticsHelper().logException(e)
        }
    }

    /**
     * Hides the default title and writes into the custom toolbar_title view instead. The
     * navigation icon calls onBackPressed, so it gets the same task-root handling as the back key.
     */
    private fun setUpUiElements() {
        val toolbar = findViewById<Toolbar>(R.id.tool_bar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        val toolbar_title = toolbar.findViewById<TextView>(R.id.toolbar_title)
        toolbar_title.text = "NewOrders"
    }

    /**
     * The search item is optional. If the menu lacks it, searchView stays null and no listeners
     * are attached.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.home_menu, menu)
        val searchItem = menu.findItem(R.id.action_search)
        if (searchItem != null) {
            searchView = searchItem.actionView as SearchView
        }
        searchView?.apply {
            setOnCloseListener {
                false
            }
            // Opening the search resets the filter to an empty query.
            setOnSearchClickListener {
                ordersListAdapter?.filterList("")
            }
            setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                // Returning false leaves submit handling to the SearchView; filtering already
                // happens on each text change.
                override fun onQueryTextSubmit(query: String): Boolean {
                    return false
                }
                override fun onQueryTextChange(newText: String): Boolean {
                    ordersListAdapter?.filterList(newText)
                    return true
                }
            })
        }
        return true
    }

    override fun onBackPressed() {
        // When this activity is the task root, going back would leave the app, so HomeActivity is
        // started with a slide transition instead, and this activity finishes.
        if(isTaskRoot) {
            val intent = Intent(context, HomeActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in,R.anim.slide_out)
            finish()
        }
        else {
            super.onBackPressed()
        }
    }


}
