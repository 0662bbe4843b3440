/*
 * Loads the partner's orders once in onCreate and splits them by status into two OrderListFragment
 * pages, assigned and completed. Each page receives its list as JSON in the "orderList" argument.
 * The toolbar search view does not filter anything here: it posts each query as a
 * MyOrderSearchEvent on the default EventBus for any subscriber. Back navigation opens
 * HomeActivity when this activity is alone in its task.
 */
package syrotix.partner.Activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.widget.TextView

import com.google.gson.Gson

import java.util.HashMap

import kotlinx.android.synthetic.main.activity_my_orders.*

import syrotix.partner.Adapters.OrderPagerAdapter
import syrotix.partner.Apis.HomeApis
import syrotix.partner.Fragments.OrderListFragment
import syrotix.partner.Helpers.CrashlyticsHelper
import syrotix.partner.Helpers.SnackBarHelper
import syrotix.partner.Interfaces.NetworkInterface
import syrotix.partner.Models.ApiMyOrders
import syrotix.partner.Models.TableOrderData
import syrotix.partner.R
import syrotix.partner.UserEvents.MyOrderSearchEvent
import syrotix.partner.Utils.CommonFunctions
import syrotix.partner.Utils.ConnectionDetector
import syrotix.partner.Utils.SessionManager
import syrotix.partner.Utils.StaticData

import org.greenrobot.eventbus.EventBus

class MyOrdersActivity : BaseActivity() {
    private var context: Context? = null
    private var searchView: SearchView? = null
    private var session: SessionManager? = null


    /**
     * The order matters: session must be set before getOrdersFromApi reads it, and the layout must
     * be set before the tabs view is used. Any exception is only logged.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_my_orders)
            context = this
            session = SessionManager(this)
            setUpUiElements()
            getOrdersFromApi()
        }catch (e:Exception){
            e.printStackTrace()
            CrashlyticsHelper().logException(e)
        }
    }

    /**
     * Only the exact strings "assigned" and "Completed" are kept, and any other status is dropped.
     * For example, statuses [assigned, Completed, pending] give one order on each page and drop
     * the pending one.
     */
    private fun setupViewPager(orderList: ArrayList<TableOrderData>) {
        try {
            val adapter = OrderPagerAdapter(supportFragmentManager)
            val assignedList = ArrayList<TableOrderData>()
            val completedList = ArrayList<TableOrderData>()

            for(data in orderList){
                if(data.order_working_status=="assigned"){
                    assignedList.add(data)
                }else if(data.order_working_status=="Completed"){
                    completedList.add(data)
                }
            }


            // Index 0 becomes the first page, with assigned orders, and index 1 the second, with
            // completed orders.
            for(i in 0..1){
                val bundle = Bundle()
                val fragment = OrderListFragment()
                if(i==0){
                    bundle.putString("orderList", Gson().toJson(assignedList))
                }else{
                    bundle.putString("orderList", Gson().toJson(completedList))
                }
                fragment.setArguments(bundle)
                adapter.addFragment(fragment)
            }
            viewPager.adapter = adapter
        }catch (e:Exception){
            e.printStackTrace()
            CrashlyticsHelper().logException(e)
        }
    }

    /**
     * Sends the user id as session_key along with the partner_id from the stored user data. The
     * result goes to callbackOrders, and when offline only a snackbar is shown, with no retry.
     */
    private fun getOrdersFromApi() {
        if(ConnectionDetector.isConnectingToInternet(this)){
            showPD()
            val params = HashMap<String,String>()
            params.put("session_key",session!!.userId)
            params.put("order_working_status","0")
            params.put("partner_id",session!!.userData.partner_id)
            HomeApis(params).execute(HomeApis.ORDERS_LIST, callbackOrders)
        }else{
            SnackBarHelper(tabs,StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE,SnackBarHelper.SHORT)
        }
    }

    private fun setUpUiElements(){
        val toolbar = findViewById<Toolbar>(R.id.tool_bar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        // Routes the toolbar arrow through onBackPressed, so the task-root handling below also
        // applies to it.
        toolbar.setNavigationOnClickListener { onBackPressed() }
        toolbar.findViewById<TextView>(R.id.toolbar_title).text = "MyOrders"
    }
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.home_menu, menu)

        val searchItem = menu.findItem(R.id.action_search)

        if (searchItem != null) {
            searchView = searchItem.actionView as SearchView
        }
        // Opening the search posts an empty query, and every text change posts the new text.
        // Submitting returns false, which leaves the default handling in place.
        searchView?.let {searchView ->
            searchView.setOnCloseListener { false }
            searchView.setOnSearchClickListener {
                EventBus.getDefault().post(MyOrderSearchEvent(""))
            }
            searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean {
                    return false
                }
                override fun onQueryTextChange(newText: String): Boolean {
                    EventBus.getDefault().post(MyOrderSearchEvent(newText))
                    return true
                }
            })
        }
        return true
    }
    private val callbackOrders = object : NetworkInterface {
        override fun callback(result:String) {
            try {
                dismissPD()
                CommonFunctions.logData("MyOrders ",result)
                val apiMyOrders = Gson().fromJson(result,ApiMyOrders::class.java)
                if(apiMyOrders!=null) {
                    // The session check comes before responseCode, so an "Invalid Session" message
                    // always leads to the force-login dialog.
                    if(apiMyOrders.message=="Invalid Session"){
                        CommonFunctions.showForceLoginDialog(context!!)
                    }else {
                        if (apiMyOrders.responseCode == 1) {
                            val orderList = apiMyOrders.data
                            if (orderList.size > 0) {
                                setupViewPager(orderList)
                                // Runs after setupViewPager, so the tabs take their pages from the
                                // adapter that was just set.
                                tabs.setupWithViewPager(viewPager)
                            } else {
                                SnackBarHelper(tabs, "You have No Orders...!!", SnackBarHelper.SHORT)
                            }
                        } else {
                            SnackBarHelper(tabs, apiMyOrders.message, SnackBarHelper.SHORT)
                        }
                    }
                }else{
                    SnackBarHelper(tabs,StaticData.TAG_TRY_AGAIN_ERROR_MESSAGE,SnackBarHelper.SHORT)
                }
            }catch (e:Exception){
                e.printStackTrace()
                CrashlyticsHelper().logException(e)
                SnackBarHelper(tabs,StaticData.TAG_OOPS_ERROR_MESSAGE,SnackBarHelper.SHORT)
            }
        }
    }
    override fun onBackPressed() {
        // When no activity is below this one, back opens HomeActivity instead of leaving an empty
        // task.
        if(isTaskRoot){
            val intent = Intent(context, HomeActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
            finish()
        }else{
            super.onBackPressed()
        }
    }
}
