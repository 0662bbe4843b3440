/*
 * Shows an order's stages as a checklist and lets the user mark the current stage as done.
 * onBindViewHolder picks each row's look from its status string: "-1" is pending, "0" is in
 * progress with a checkbox and question, and "1" is completed. Ticking the in-progress checkbox
 * reveals the question, and tapping rbYes stores the row index in finalPosition and calls
 * updateStep, which posts the stage fields to the server. callbackOrderStatus then marks that row
 * "1" and the next row "0" and redraws the list. Both paths cast context to OrderStepsActivity to
 * show and dismiss the progress dialog, so the adapter must be created with that activity.
 */
package syrotix.partner.Adapters

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import com.google.gson.Gson

import java.util.HashMap

import syrotix.partner.Activity.OrderStepsActivity
import syrotix.partner.Apis.HomeApis
import syrotix.partner.Helpers.CrashlyticsHelper
import syrotix.partner.Interfaces.NetworkInterface
import syrotix.partner.Models.ApiOrderSteps
import syrotix.partner.Models.TableOrderSteps
import syrotix.partner.R
import syrotix.partner.Utils.CommonFunctions
import syrotix.partner.Utils.ConnectionDetector
import syrotix.partner.Utils.SessionManager
import syrotix.partner.Utils.StaticData

class OrderStepsListAdapter(
    private val context: Context,
    private val dataList: List<TableOrderSteps>,
    private val orderId: String
) :
    RecyclerView.Adapter<OrderStepsListAdapter.Holder>() {
    /**
     * Index of the row whose update was last sent. The rbYes click sets it and callbackOrderStatus
     * reads it when the reply arrives, so one value serves every row.
     */
    private var finalPosition : Int = 0

    /**
     * Handles the stage-update reply and dismisses the progress dialog before any parsing.
     */
    private val callbackOrderStatus = object : NetworkInterface {
        override fun callback(result: String) {
            try {
                (context as OrderStepsActivity).dismissPD()
                CommonFunctions.logData("OrderStatus ", result)
                val responseString = result.trim()
                // A blank or whitespace-only reply shows the error toast without calling Gson.
                if (responseString != "") {
                    val apiOrderSteps =
                        Gson().fromJson(result, ApiOrderSteps::class.java)
                    if (apiOrderSteps != null) {
                        val responseCode = apiOrderSteps.responseCode
                        // Only responseCode 1 changes the data; any other code, or a null parse,
                        // leaves the list as it was and shows the generic toast.
                        if (responseCode==1){
                            // Example: with 4 stages and finalPosition 1, row 1 becomes "1" and
                            // row 2 becomes "0", so row 2 gets the checkbox next. At finalPosition
                            // 3 the size check skips the next row.
                            dataList[finalPosition].status="1"
                            if (finalPosition<dataList.size-1){
                                dataList[finalPosition+1].status="0"
                            }
                            // Two rows can change at once, so the whole list is rebound rather
                            // than a single item.
                            notifyDataSetChanged()
                        }
                        else {
                            CommonFunctions.showToast(context, StaticData.TAG_OOPS_ERROR_MESSAGE)
                        }
                    }
                    else {
                        CommonFunctions.showToast(context, StaticData.TAG_OOPS_ERROR_MESSAGE)
                    }
                } else {
                    CommonFunctions.showToast(context, StaticData.TAG_OOPS_ERROR_MESSAGE)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                CrashlyticsHelper().logException(e)
                CommonFunctions.showToast(context, StaticData.TAG_OOPS_ERROR_MESSAGE)
            }
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // Inflating with a null parent means the item root's layout_ attributes are not applied
        // against the RecyclerView; the SuppressLint annotation silences the lint warning for
        // this.
        val view = LayoutInflater.from(context).inflate(R.layout.item_steps_list, null)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        try {
            val orderStatus = dataList[position]
            holder.tvGoalName.text = orderStatus.stage_name
            holder.tvGoalDesc.text = orderStatus.stage_desc
            // Status is compared as a string. Any value other than "-1", "0" or "1" falls to the
            // else branch, which looks the same as "-1".
            when {
                orderStatus.status == "-1" -> {
                    holder.cbStage.visibility=View.GONE
                    holder.llQuestion.visibility=View.GONE
                    holder.tvRemark.visibility=View.GONE
                    holder.ivGoalImage.setImageDrawable(context.resources.getDrawable(R.drawable.pending))
                }
                orderStatus.status == "0" -> {
                    holder.ivGoalImage.setImageDrawable(context.resources.getDrawable(R.drawable.processing))
                    holder.cbStage.visibility=View.VISIBLE
                    holder.tvRemark.visibility=View.VISIBLE
                    holder.tvRemark.text="Remark: "+orderStatus.stage_no_remark
                    holder.tvRemark.setTextColor(context.resources.getColor(R.color.red))
                    holder.cbStage.isEnabled=true
                    // Holders are recycled, so each branch resets visibility, enabled state and
                    // checked state. A holder last bound as a completed row therefore does not
                    // arrive ticked.
                    holder.cbStage.isChecked=false
                    holder.tvQue.text=orderStatus.stage_question
                    holder.llQuestion.visibility=View.GONE

                    // Ticking only shows the question panel and unticking hides it; nothing is
                    // sent until rbYes is tapped.
                    holder.cbStage.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                            if (isChecked)
                            {
                                holder.llQuestion.visibility=View.VISIBLE
                            }
                            else
                                holder.llQuestion.visibility=View.GONE
                        } })

                    holder.rbYes.setOnClickListener(object : View.OnClickListener{
                        override fun onClick(view: View?) {
                            // Uses the position captured at bind time, not the holder's current
                            // adapter position.
                            finalPosition=position
                            updateStep(orderStatus)
                        }
                    })
                }
                orderStatus.status == "1" -> {
                    holder.cbStage.visibility=View.VISIBLE
                    holder.llQuestion.visibility=View.GONE
                    holder.cbStage.isEnabled=false
                    // The listener is removed before isChecked is set to true, so a listener left
                    // over from an earlier "0" bind does not open the question panel on a
                    // completed row.
                    holder.cbStage.setOnCheckedChangeListener(null)
                    holder.cbStage.isChecked=true
                    holder.tvRemark.visibility=View.VISIBLE
                    holder.tvRemark.text="Remark: "+orderStatus.stage_yes_remark
                    holder.tvRemark.setTextColor(context.resources.getColor(R.color.dark_green))
                    holder.ivGoalImage.setImageDrawable(context.resources.getDrawable(R.drawable.completed))
                }
                else -> {
                    holder.cbStage.visibility=View.GONE
                    holder.llQuestion.visibility=View.GONE
                    holder.tvRemark.visibility=View.GONE
                    holder.ivGoalImage.setImageDrawable(context.resources.getDrawable(R.drawable.pending))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            CrashlyticsHelper().logException(e)
        }
    }

    /**
     * Sends the session key, the order id and the stage's product_id, id, stage_no and status_id.
     * The progress dialog shown here is closed in callbackOrderStatus. When offline, only a toast
     * appears, but finalPosition has already been set by the click.
     */
    private fun updateStep(
        orderStatus: TableOrderSteps) {
        if (ConnectionDetector.isConnectingToInternet(context)) {
            (context as OrderStepsActivity).showPD()
            val map = HashMap<String, String>()
            map["session_key"] = SessionManager(context).userId
            map["order_id"] = orderId
            map["product_id"] = orderStatus.product_id
            map["stage_id"] = orderStatus.id
            map["stage_no"] = orderStatus.stage_no
            map["status_id"] = orderStatus.status_id
            val homeApis = HomeApis(map)
            // The stage update pairs with callbackOrderStatus. The result lands in the shared
            // finalPosition row, not in orderStatus directly.
            homeApis.execute(HomeApis.ORDER_STEPS_UPDATE, callbackOrderStatus)
        }
        else {
            CommonFunctions.showToast(context, StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE)
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Caches the row's views once per inflated item, so binding does not repeat findViewById.
     */
    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvGoalName: TextView = itemView.findViewById(R.id.tvGoalName)
        val ivGoalImage: ImageView = itemView.findViewById(R.id.ivGoalImage)
        val tvGoalDesc: TextView = itemView.findViewById(R.id.tvGoalDesc)
        val cbStage: CheckBox = itemView.findViewById(R.id.cbStage)
        val tvQue: TextView = itemView.findViewById(R.id.tvQue)
        val llQuestion : LinearLayout = itemView.findViewById(R.id.llQuestion)
        val rbYes : RadioButton = itemView.findViewById(R.id.rbYes)
        val tvRemark : TextView = itemView.findViewById(R.id.tvRemark)
    }
}
