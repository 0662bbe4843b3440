/*
 * Shows the steps of a single order. The order arrives as a JSON string in the "orderData" intent
 * extra and is parsed into TableOrderData. Its order id and product id drive a HomeApis request.
 * The reply returns in callbackOrderSteps, which either forces a login on an invalid session or,
 * for a success code with a non-empty step list, fills the RecyclerView through
 * setUpStepsList. If the extra is missing or parses to null, no request is made and the list
 * stays empty.
 */
package syrotix.partner.Activity

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.widget.TextView

import com.google.gson.Gson

import java.util.HashMap

import kotlinx.android.synthetic.main.activity_order_steps.*

import syrotix.partner.Adapters.OrderStepsListAdapter
import syrotix.partner.Apis.HomeApis
import syrotix.partner.Helpers.CrashlyticsHelper
import syrotix.partner.Helpers.SnackBarHelper
import syrotix.partner.Interfaces.NetworkInterface
import syrotix.partner.Models.ApiOrderSteps
import syrotix.partner.Models.TableOrderData
import syrotix.partner.Models.TableOrderSteps
import syrotix.partner.R
import syrotix.partner.Utils.CommonFunctions
import syrotix.partner.Utils.ConnectionDetector
import syrotix.partner.Utils.SessionManager
import syrotix.partner.Utils.StaticData

class OrderStepsActivity : BaseActivity() {

    private var context: Context?=null
    private var orderData:TableOrderData?=null
    private var session: SessionManager? = null
    /**
     * Both ids stay empty strings unless the intent carries order data that parses.
     */
    private var orderId = ""
    private var productId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_steps)
        // Only touches the toolbar, so it can run before context and session are assigned.
        setUpUiElements()
        context = this
        // Must exist before getStepsFromApi reads the session user id.
        session = SessionManager(this)

        if(intent!=null && intent.getStringExtra("orderData")!=null) {
            orderData = Gson().fromJson(intent.getStringExtra("orderData"),TableOrderData::class.java)

            if(orderData!=null) {
                orderId = orderData!!.orderid
                productId = orderData!!.product_id
                getStepsFromApi()
            }
        }

    }

    private fun getStepsFromApi() {
        if(ConnectionDetector.isConnectingToInternet(this)) {
            showPD()
            val params = HashMap<String,String>()
            params["session_key"] = session!!.userId
            params["order_id"] = orderId
            params["product_id"] = productId
            val homeApis = HomeApis(params)
            // The reply goes to callbackOrderSteps, which dismisses the progress dialog.
            homeApis.execute(HomeApis.ORDER_STEPS, callbackOrderSteps)
        }
        else {
            SnackBarHelper(rlRootSteps, StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE, SnackBarHelper.SHORT)
        }
    }

    private val callbackOrderSteps =  object: NetworkInterface {
        override fun callback(result: String) {
            try {
                dismissPD()
                CommonFunctions.logData("OrderStatus ", result)
                val apiOrderSteps = Gson().fromJson(result, ApiOrderSteps::class.java)
                if(apiOrderSteps!=null){

                    // This check comes first, so an "Invalid Session" message forces a login
                    // whatever the code is.
                    if (apiOrderSteps.message == "Invalid Session") {
                        CommonFunctions.showForceLoginDialog(context!!)
                    }
                    else if (apiOrderSteps.responseCode == 1 && apiOrderSteps.order_steps.size>0 ) {
                        setUpStepsList(apiOrderSteps.order_steps)
                    }

                }

            } catch (e: Exception) {
                // Parse or setup errors are only printed and logged; the user sees no message.
                e.printStackTrace()
                CrashlyticsHelper().logException(e)
            }
        }
    }

    private fun setUpStepsList(
        dataList: List<TableOrderSteps>) {
        try {
            // The adapter receives the order id along with the steps.
            val stepsListAdapter = OrderStepsListAdapter(context!!, dataList,orderId)
            val llm = LinearLayoutManager(context)
            llm.orientation = LinearLayoutManager.VERTICAL
            rvSteps.adapter = stepsListAdapter
            rvSteps.layoutManager = llm
        } catch (e: Exception) {
            e.printStackTrace()
            CrashlyticsHelper().logException(e)
        }
    }

    /**
     * Hides the default title and sets the custom toolbar text. The navigation icon calls the
     * inherited onBackPressed, which this activity does not override.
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
        toolbar_title.text = "Order Steps"
    }




}
