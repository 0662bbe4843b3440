/*
 * Lists order rows for a RecyclerView, lets the user narrow them with a search key, and sends a
 * price quote for a chosen order. Tapping a row's action text stores that row in selectedOrder and
 * opens a dialog. The dialog writes price and remark back into selectedOrder, then showInterestApi
 * posts them and callbackInterested refreshes or drops the row. selectedOrder, price and remark
 * are shared across these steps, so the dialog only works after a row has been chosen. The hosting
 * context must be a NewOrdersActivity, since the network steps cast it to show and hide progress.
 */
package syrotix.partner.Adapters

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import android.widget.Toast

import com.google.gson.Gson

import syrotix.partner.Activity.NewOrdersActivity
import syrotix.partner.Apis.HomeApis
import syrotix.partner.Helpers.CrashlyticsHelper
import syrotix.partner.Interfaces.NetworkInterface
import syrotix.partner.Models.ApiMyOrders
import syrotix.partner.Models.TableOrderData
import syrotix.partner.R
import syrotix.partner.Utils.CommonFunctions
import syrotix.partner.Utils.ConnectionDetector
import syrotix.partner.Utils.SessionManager
import syrotix.partner.Utils.StaticData

class NewOrdersListAdapter(private val context: Context, private val orderList: ArrayList<TableOrderData>) : RecyclerView.Adapter<NewOrdersListAdapter.Holder>() {

    /**
     * The current key is kept so that each bind can highlight the match in the row texts.
     */
    private var searchKey = ""
    /**
     * Holds the displayed rows. It starts as the same list object as orderList and is rebound by
     * filterList.
     */
    private var tempList = orderList
    /**
     * The row whose action was tapped last. Both the dialog and the network callback act on it.
     */
    private var selectedOrder = TableOrderData()
    var price = 0.0
    private var session: SessionManager
    var remark = ""

    init {
        session = SessionManager(context)

    }


    @SuppressLint("InflateParams")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(context).inflate(R.layout.item_new_orders, null))
    }

    /**
     * Matching is a case-insensitive substring test on order id, name, date or user name. For
     * example, the key "ab" keeps an order whose pname is "Cable". A blank or whitespace-only key
     * shows the full orderList again.
     */
    fun filterList(filterKey: String) {
        try {
            searchKey = filterKey
            // A fresh list is built so that filtering never adds entries to orderList itself.
            tempList = arrayListOf()

            if (filterKey.trim() == "") tempList = orderList
            else orderList.forEach {

                if (it.orderid.contains(filterKey, true) ||
                    it.pname.contains(filterKey, true) ||
                    it.order_date.contains(filterKey, true) ||
                    it.user_name.contains(filterKey, true)
                ) {
                    tempList.add(it)
                }
            }

            notifyDataSetChanged()
        } catch (e: Exception) {
            e.printStackTrace()
            CrashlyticsHelper().logException(e)
        }


    }


    override fun onBindViewHolder(holder: Holder, position: Int) {
        try {


            val orderData = tempList[position]
            holder.tvOrderNumber.text = orderData.orderid
            holder.tvOrderName.text = orderData.pname
            holder.tvDate.text = orderData.order_date

            CommonFunctions.highlightText(searchKey, holder.tvOrderNumber)
            CommonFunctions.highlightText(searchKey, holder.tvOrderName)
            CommonFunctions.highlightText(searchKey, holder.tvDate)

            // Rows whose partner_id equals the signed-in partner already carry this partner's
            // quote. They show that price and offer a revision instead of the first-time prompt.
            if (orderData.partner_id == session.userData.partner_id) {
                holder.tvInterest.text = "Your Quoted Price: " + context.resources.getString(R.string.rupee_symbol) + orderData.price
                holder.tvYes.text = "Revise Quote"
            } else {
                holder.tvInterest.text = "Interested?"
                holder.tvYes.text = "Yes"
            }
            // The listener captures this row's data, so a later tap still picks the right order.
            holder.tvYes.setOnClickListener {
                selectedOrder = orderData
                showQuotePriceDialog()


            }


        } catch (e: Exception) {
            e.printStackTrace()
            CrashlyticsHelper().logException(e)
        }

    }


    override fun getItemCount() = tempList.size

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvOrderName = itemView.findViewById<TextView>(R.id.tvOrderName)!!
        val tvOrderNumber = itemView.findViewById<TextView>(R.id.tvOrderNumber)!!
        val tvDate = itemView.findViewById<TextView>(R.id.tvDate)!!
        val tvYes = itemView.findViewById<TextView>(R.id.tvYes)!!
        val tvInterest = itemView.findViewById<TextView>(R.id.tvInterest)!!

    }


    /**
     * Builds a fresh untitled dialog on each call. Its call button dials the session contact, and
     * its send button checks and submits the quote.
     */
    private fun showQuotePriceDialog() {
        val dialog = Dialog(context, R.style.CustomDialog)
        dialog.setCancelable(true)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.dialog_order_interest)

        dialog.findViewById<TextView>(R.id.tvCall).setOnClickListener {

            CommonFunctions.doPhoneCall(context, session.contact)
        }
        if (!dialog.isShowing) dialog.show()

        dialog.findViewById<TextView>(R.id.tvSendQuote).setOnClickListener {

            // an empty or malformed price counts as no price
            price = dialog.findViewById<TextView>(R.id.edPrice).text.toString().toDoubleOrNull() ?: 0.0
            remark = dialog.findViewById<TextView>(R.id.edRemark).text.toString()

            // Any value below 1 is rejected and the dialog stays open. This covers "0.5" and an
            // empty field, which is read as 0.0.
            if (price < 1) Toast.makeText(context, "Please Quote your Price", Toast.LENGTH_SHORT).show()
            else {

                // The order object is updated in place before the request. After the list
                // refreshes, the row shows the new price and this partner's id.
                selectedOrder.price = price
                selectedOrder.remarks = remark
                selectedOrder.partner_id = session.userData.partner_id
                showInterestApi()
                dialog.dismiss()

            }


        }
    }

    /**
     * Without a connection, only a toast is shown and nothing is sent.
     */
    private fun showInterestApi() {
        if (ConnectionDetector.isConnectingToInternet(context)) {

            (context as NewOrdersActivity).showPD()
            val params = HashMap<String, String>()

            params["price"] = selectedOrder.price.toString()
            params["remarks"] = remark
            params["order_id"] = selectedOrder.orderid
            // A missing quote_id is sent as an empty string, so the key is always present.
            if (selectedOrder.quote_id != null) params["quote_id"] = selectedOrder.quote_id.toString()
            else params["quote_id"] = ""
            params["session_key"] = session.userData.id
            params["partner_id"] = session.userData.partner_id


            val homeApis = HomeApis(params)
            homeApis.execute(HomeApis.ORDER_INTERESTED, callbackInterested)

        } else Toast.makeText(context, StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE, Toast.LENGTH_SHORT).show()
    }

    /**
     * Receives the raw response text. responseCode 1 means success. Any other code, or a null
     * parse result, only shows a retry message, and a parse exception is just logged.
     */
    private val callbackInterested = object : NetworkInterface {
        override fun callback(result: String) {
            try {

                (context as NewOrdersActivity).dismissPD()
                CommonFunctions.logData("Order Interested", result)
                val orderInterestApi = Gson().fromJson(result, ApiMyOrders::class.java)
                if (orderInterestApi != null && orderInterestApi.responseCode == 1) {
                    // A returned quote_id of 0 drops the order from orderList. Otherwise the
                    // refresh redraws the row with the quote just stored in selectedOrder.
                    if (orderInterestApi.quote_id == 0) {
                        orderList.remove(selectedOrder)
                    }
                    notifyDataSetChanged()
                    Toast.makeText(context, orderInterestApi.message, Toast.LENGTH_SHORT).show()
                } else Toast.makeText(context, StaticData.TAG_TRY_AGAIN_ERROR_MESSAGE, Toast.LENGTH_SHORT).show()


            } catch (e: Exception) {
                e.printStackTrace()
                CrashlyticsHelper().logException(e)
            }

        }

    }

}
