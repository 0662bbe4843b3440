/*
 * Adapts work statuses for an AdapterView. Each row is a new item_spinner view showing the
 * status's work_status_name, with position 0 in dark grey and the rest in black.
 */
package syrotix.partner.Adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import syrotix.partner.Models.TableWorkStatus
import syrotix.partner.R

class WorkStatusAdapter(private val context: Context, private val workStatusList: List<TableWorkStatus>) : BaseAdapter() {


    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Returns the display name, which getView also uses as the row text.
     */
    override fun getItem(position: Int): String {
        return workStatusList[position].work_status_name
    }

    override fun getCount(): Int {
        return workStatusList.size
    }

    @SuppressLint("ViewHolder", "InflateParams")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        // Inflated afresh on each call. convertView is ignored, and the null parent means the row
        // is not attached here.
        val view = LayoutInflater.from(context).inflate(R.layout.item_spinner, null)
        val tvStateName = view.findViewById<TextView>(R.id.tvStateName)
        tvStateName.text = getItem(position)
        if (position == 0)
            tvStateName.setTextColor(context.resources.getColor(R.color.dark_grey_text))
        else
            tvStateName.setTextColor(context.resources.getColor(R.color.black_text))
        return view
    }
}
