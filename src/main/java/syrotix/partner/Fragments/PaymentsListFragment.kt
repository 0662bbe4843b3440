/*
 * Shows a list of payments in a vertical RecyclerView and narrows it on the same search events the
 * order list uses. The list arrives as a JSON string under the "paymentList" argument.
 * onCreateView inflates the layout, registers with the default EventBus, parses the JSON with Gson
 * and hands the list to setUpPaymentsData, which builds the adapter. onEvent then filters it until
 * onDestroyView unregisters. Parse or setup errors are printed and sent to Crashlytics, and the
 * view is still returned.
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

import syrotix.partner.Adapters.PaymentsListAdapter
import syrotix.partner.Helpers.CrashlyticsHelper
import syrotix.partner.Models.TablePayments
import syrotix.partner.R
import syrotix.partner.UserEvents.MyOrderSearchEvent
import syrotix.partner.Utils.CommonFunctions

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class PaymentsListFragment : Fragment() {

    private var rvPayments: RecyclerView? = null

    private var paymentListAdapter: PaymentsListAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val returnView = inflater.inflate(R.layout.fragment_home, container, false)
        // Reuses the orders layout and its rvMyOrders list id.
        rvPayments = returnView.findViewById<RecyclerView>(R.id.rvMyOrders)

        EventBus.getDefault().register(this)

        try {

            // An anonymous TypeToken subclass keeps the generic element type past erasure, so Gson
            // builds TablePayments items rather than untyped maps.
            val listType: Type = object : TypeToken<ArrayList<TablePayments?>?>() {}.type
            val gson = Gson()
            val paymentList: ArrayList<TablePayments> = gson.fromJson(arguments!!.getString("paymentList"), listType)

            setUpPaymentsData(paymentList)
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
        // Payments react to the same search event type as orders. This needs the adapter from
        // setUpPaymentsData to exist.
        paymentListAdapter!!.filterList(event.message)
    }

    private fun setUpPaymentsData(paymentsList: ArrayList<TablePayments>) {
        try {
            rvPayments!!.visibility = View.VISIBLE

            paymentListAdapter = PaymentsListAdapter(activity!!, paymentsList)
            val llm = LinearLayoutManager(context)
            llm.orientation = LinearLayoutManager.VERTICAL
            rvPayments!!.layoutManager = llm
            rvPayments!!.adapter = paymentListAdapter

            CommonFunctions.listSlideAnimation(context!!, rvPayments!!)
        }catch (e: Exception) {
            e.printStackTrace()
            CrashlyticsHelper().logException(e)
        }
    }
}
