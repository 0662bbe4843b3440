/*
 * Supplies the predefined messages to a spinner or other AdapterView, showing each message's
 * choose_comment text in an item_spinner row. The first entry is drawn in dark grey and every
 * later one in black.
 */
package syrotix.partner.Adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import syrotix.partner.Models.TablePreDefMsg
import syrotix.partner.R

class PreDefMsgAdapter(private val context: Context, private val msgList: List<TablePreDefMsg>) : BaseAdapter() {
    override fun getItem(position: Int) = msgList[position].choose_comment
    override fun getItemId(position: Int) = position.toLong()
    override fun getCount() = msgList.size

    @SuppressLint("ViewHolder", "InflateParams")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        // A new row is inflated on every call and convertView is not reused, so a recycled row
        // cannot carry over stale text or colour.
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
