/*
 * Shows a list of orders in a vertical RecyclerView and narrows it on search events. The list
 * arrives as a JSON string under the "orderList" argument. onCreateView inflates the layout,
 * registers with the default EventBus, parses the JSON with Gson and hands the list to
 * setUpOrdersData, which builds the adapter. onEvent then passes each MyOrderSearchEvent message
 * to the adapter's filterList until onDestroyView unregisters. Parse or setup errors are printed
 * and sent to Crashlytics, and the view is still returned.
 */
package syrotix.partner.Fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

import syrotix.partner.Adapters.OrdersListAdapter
import syrotix.partner.Helpers.CrashlyticsHelper
import syrotix.partner.Models.TableOrderData
import syrotix.partner.R
import syrotix.partner.UserEvents.MyOrderSearchEvent
import syrotix.partner.Utils.CommonFunctions

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class OrderListFragment : Fragment() {

    private var rvMyOrders: RecyclerView? = null

    private var ordersListAdapter: OrdersListAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val returnView = inflater.inflate(R.layout.fragment_home, container, false)
        rvMyOrders = returnView.findViewById(R.id.rvMyOrders)

        EventBus.getDefault().register(this)

        try {

            // An anonymous TypeToken subclass keeps the generic element type, which a plain class
            // literal would lose to erasure, so Gson builds TableOrderData items.
            val listType: Type = object : TypeToken<ArrayList<TableOrderData?>?>() {}.type
            val gson = Gson()
            val orderList: ArrayList<TableOrderData> = gson.fromJson(arguments!!.getString("orderList"), listType)

            setUpOrdersData(orderList)
        }catch (e: Exception) {
            e.printStackTrace()
            CrashlyticsHelper().logException(e)
        }

        return returnView
    }

    override fun onDestroyView() {
        // Pairs with the register in onCreateView, so a recreated view registers afresh.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    @Subscribe
    fun onEvent(event: MyOrderSearchEvent) {
        // Needs the adapter built by setUpOrdersData; if parsing failed, the adapter is still
        // null.
        ordersListAdapter!!.filterList(event.message)
    }

    private fun setUpOrdersData(orderList: ArrayList<TableOrderData>) {
        try {
            rvMyOrders!!.visibility = View.VISIBLE

            ordersListAdapter = OrdersListAdapter(activity!!, orderList)
            val llm = LinearLayoutManager(context)
            llm.orientation = LinearLayoutManager.VERTICAL
            rvMyOrders!!.layoutManager = llm
            rvMyOrders!!.adapter = ordersListAdapter

            CommonFunctions.listSlideAnimation(context!!, rvMyOrders!!)
        }catch (e: Exception) {
            e.printStackTrace()
            CrashlyticsHelper().logException(e)
        }
    }
}
