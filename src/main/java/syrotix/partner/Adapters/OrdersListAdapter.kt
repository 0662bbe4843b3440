/*
 * Lists orders with a search filter and per-row actions. orderList holds every order, and
 * filterList builds tempList from the orders whose id, product name, date or user name contain the
 * key, ignoring case. It also stores the key so onBindViewHolder can highlight matches. Binding
 * wires the comments and steps buttons to open activities with the order as JSON under
 * "orderData". It shows the call icon only for "assigned" orders; tapping it posts a click-to-call
 * request whose reply callbackClickToCall handles. The call path casts context to MyOrdersActivity
 * for the progress dialog.
 */
package syrotix.partner.Adapters

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.google.gson.Gson

import java.util.ArrayList
import java.util.HashMap

import syrotix.partner.Activity.MyOrdersActivity
import syrotix.partner.Activity.OrderCommentsActivity
import syrotix.partner.Activity.OrderStepsActivity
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

class OrdersListAdapter(private val context: Context, private val orderList: ArrayList<TableOrderData>) :
    RecyclerView.Adapter<OrdersListAdapter.Holder>() {

    /**
     * Last key passed to filterList; it stays empty until the first filter and is highlighted in
     * every bound row.
     */
    private var searchKey = ""
    /**
     * Starts as the same list object as orderList. getItemCount and onBindViewHolder read only
     * this list.
     */
    private var tempList = orderList

    private val callbackClickToCall = object : NetworkInterface {
        override fun callback(result: String) {
            try {
                (context as MyOrdersActivity).dismissPD()
                CommonFunctions.logData("Click to Call ", result)
                val apiMyOrders = Gson().fromJson(result, ApiMyOrders::class.java)
                // A null parse or any responseCode other than 1 shows the "not reachable" toast.
                // Success is silent. Parse errors are printed, not reported to Crashlytics, and
                // shown with a generic toast.
                if (apiMyOrders == null || apiMyOrders.responseCode != 1) {
                    Toast.makeText(context,"Sorry..!!, Client is not reachable right now. Please try after some time.",Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(context, StaticData.TAG_OOPS_ERROR_MESSAGE, Toast.LENGTH_SHORT).show()
            }
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrdersListAdapter.Holder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_orders_list, null)
        return Holder(view)
    }

    fun filterList(filterKey: String){
        try {
            searchKey=filterKey
            // A fresh list on each call, so results from an earlier key are not kept.
            tempList = ArrayList()
            // A blank or whitespace-only key restores every order. Matching uses the untrimmed
            // key, so leading or trailing spaces must also match.
            if (filterKey.trim() == "") {
                tempList = orderList
            }
            else {
                for (order in orderList) {
                    // Example: key "ab" matches orderid "AB12" because each contains call passes
                    // ignoreCase true.
                    if (order.orderid.contains(filterKey,true) ||
                        order.pname.contains(filterKey,true) ||
                        order.order_date.contains(filterKey,true) ||
                        order.user_name.contains(filterKey,true)) {
                        tempList.add(order)
                    }
                }
            }
            // Rebinds every row so the new searchKey highlight is applied to rows that stay in the
            // list.
            notifyDataSetChanged()
        } catch (e: Exception) {
            e.printStackTrace()
            CrashlyticsHelper().logException(e)
        }
    }

    override fun onBindViewHolder(holder: OrdersListAdapter.Holder, position: Int) {
        try
        {
            val orderData = tempList[position]
            holder.tvOrderNumber.text=orderData.orderid
            holder.tvOrderName.text=orderData.pname
            holder.tvDate.text=orderData.order_date
            holder.tvClientName.text=orderData.user_name
            // Highlighting runs after the text is set, because it works on the TextView's current
            // text.
            CommonFunctions.highlightText(searchKey,holder.tvOrderNumber)
            CommonFunctions.highlightText(searchKey,holder.tvOrderName)
            CommonFunctions.highlightText(searchKey,holder.tvDate)
            CommonFunctions.highlightText(searchKey,holder.tvClientName)
            holder.tvComments.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    val intent = Intent(context, OrderCommentsActivity::class.java)
                    // OrderCommentsActivity and OrderStepsActivity both receive the whole order as
                    // JSON under the same "orderData" key.
                    intent.putExtra("orderData", Gson().toJson(orderData))
                    context.startActivity(intent)
                }
            })
            holder.tvOrderSteps.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    val intent = Intent(context, OrderStepsActivity::class.java)
                    intent.putExtra("orderData", Gson().toJson(orderData))
                    context.startActivity(intent)
                }
            })


            // Visibility is set in both branches because a recycled holder may still show the icon
            // from an assigned order.
            if (orderData.order_working_status == "assigned")
            {
                holder.ivCall.visibility=View.VISIBLE
            }
            else
                holder.ivCall.visibility=View.GONE

            // The listener is set on every row, but the user can only tap it on assigned orders,
            // where the icon is visible.
            holder.ivCall.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    if (ConnectionDetector.isConnectingToInternet(context))
                    {
                        (context as MyOrdersActivity).showPD()
                        val map = HashMap<String, String>()
                        map["session_key"] =SessionManager(context).userId
                        // Click-to-call sends the order's link_user as user_id, alongside the
                        // session key.
                        map["user_id"] = orderData.link_user
                        val homeApis = HomeApis(map)
                        homeApis.execute(HomeApis.CLICK_TO_CALL, callbackClickToCall)
                    }
                    else {
                        // When offline, a snackbar anchored to the call icon is shown instead of
                        // sending the request.
                        SnackBarHelper(holder.ivCall, StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE, SnackBarHelper.SHORT)
                    }
                }
            })
        }
        catch (e: java.lang.Exception) {
            e.printStackTrace()
            CrashlyticsHelper().logException(e)
        }
    }

    override fun getItemCount(): Int {
        return tempList.size
    }


    inner class Holder(itemView: View): RecyclerView.ViewHolder(itemView)
    {
        val tvOrderName: TextView = itemView.findViewById(R.id.tvOrderName)
        val tvOrderNumber: TextView = itemView.findViewById(R.id.tvOrderNumber)
        val tvDate: TextView = itemView.findViewById(R.id.tvDate)
        val tvClientName: TextView = itemView.findViewById(R.id.tvClientName)
        val tvComments: TextView = itemView.findViewById(R.id.tvComments)
        val tvOrderSteps: TextView = itemView.findViewById(R.id.tvOrderSteps)
        val ivCall: ImageView = itemView.findViewById(R.id.ivCall)
    }

}
