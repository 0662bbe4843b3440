/*
 * Shows a list of payments in a RecyclerView and filters it by a search key. paymentList holds
 * every payment, tempList is what the adapter currently shows, and searchKey is the last key
 * passed to filterList. Calling filterList rebuilds tempList, stores the key and refreshes the
 * list. onBindViewHolder then reads tempList by position and highlights searchKey in each of the
 * row's four text views.
 */
package syrotix.partner.Adapters

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import syrotix.partner.Helpers.CrashlyticsHelper
import syrotix.partner.Models.TablePayments
import syrotix.partner.R
import syrotix.partner.Utils.CommonFunctions

class PaymentsListAdapter(private val context: Context, private val paymentList: ArrayList<TablePayments>) : RecyclerView.Adapter<PaymentsListAdapter.Holder>() {

    /**
     * Starts as the same list object as paymentList, so every payment shows before any filtering.
     */
    private var tempList = paymentList
    private var searchKey = ""

    @SuppressLint("InflateParams")
    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_payment_list, null)
        return Holder(view)
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each !! throws if the inflated layout lacks the id, so creating the view holder fails.
         */
        val tvOrderName = itemView.findViewById<TextView>(R.id.tvOrderName)!!
        val tvOrderNumber = itemView.findViewById<TextView>(R.id.tvOrderNumber)!!
        val tvDate = itemView.findViewById<TextView>(R.id.tvDate)!!
        val tvOrderPrice = itemView.findViewById<TextView>(R.id.tvOrderPrice)!!
    }

    override fun getItemCount() = tempList.size

    fun filterList(filterKey: String) {
        try {
            searchKey = filterKey
            tempList = ArrayList()
            // A blank or whitespace-only key restores the full list. Otherwise the untrimmed key
            // is matched case-insensitively as a substring of four fields, so "ab" keeps a payment
            // whose orderid is "AB12".
            if (filterKey.trim() != "") {
                for (payment in paymentList) {
                    if (payment.orderid.contains(filterKey, true)
                            || payment.pname.contains(filterKey, true)
                            || payment.order_date.contains(filterKey, true)
                            || payment.assigned_price.contains(filterKey, true)) {
                        tempList.add(payment)
                    }
                }
            } else {
                tempList = paymentList
            }
            notifyDataSetChanged()
        } catch (e: Exception) {
            e.printStackTrace()
            // Errors are logged and swallowed, which leaves tempList only partly built and the
            // list not refreshed.
            CrashlyticsHelper().logException(e)
        }
    }


    override fun onBindViewHolder(holder: Holder, position: Int) {
        try {
            val payData = tempList[position]
            holder.tvOrderNumber.text = payData.orderid
            holder.tvOrderName.text = payData.pname
            holder.tvDate.text = payData.order_date
            holder.tvOrderPrice.text = context.resources.getString(R.string.rupee_symbol) + payData.assigned_price
            CommonFunctions.highlightText(searchKey, holder.tvOrderNumber)
            CommonFunctions.highlightText(searchKey, holder.tvOrderName)
            CommonFunctions.highlightText(searchKey, holder.tvDate)
            CommonFunctions.highlightText(searchKey, holder.tvOrderPrice)
        } catch (e: Exception) {
            e.printStackTrace()
            CrashlyticsHelper().logException(e)
        }
    }
}
