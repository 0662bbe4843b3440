/*
 * Supplies spinner rows from a list of TableOrdRefType and shows each entry's name. getItem
 * returns the name string rather than the model, and getView uses that string for the row text.
 */
package syrotix.partner.Adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import syrotix.partner.Helpers.CrashlyticsHelper
import syrotix.partner.Models.TableOrdRefType
import syrotix.partner.R

class OrdRefTypeAdapter(private val context: Context, private val refTypeList: List<TableOrdRefType>) : BaseAdapter() {



    override fun getCount() = refTypeList.size

    override fun getItem(position: Int): String {

        return refTypeList[position].name

    }

    override fun getItemId(position: Int) = position.toLong()

    @SuppressLint("ViewHolder", "InflateParams")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        val view: View = LayoutInflater.from(context).inflate(R.layout.item_spinner, null)
        try {
            val tvStateName = view.findViewById<TextView>(R.id.tvStateName)
            tvStateName.text = getItem(position)

            if(position==0)tvStateName.setTextColor(context.resources.getColor(R.color.dark_grey_text))
            else  tvStateName.setTextColor(context.resources.getColor(R.color.black_text))
        } catch (e: Exception) {
            e.printStackTrace()
            CrashlyticsHelper().logException(e)
        }
        return view
    }


}
