/*
 * Feeds the list of states to an AdapterView: getItem gives a state's name, and getView puts that
 * name into a freshly inflated item_spinner row.
 */
package syrotix.partner.Adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import syrotix.partner.Models.TableStates
import syrotix.partner.R

class StatesListAdapter(private val context: Context, private val stateList: List<TableStates>) : BaseAdapter() {
    override fun getItem(position: Int) = stateList[position].name
    override fun getItemId(position: Int) = position.toLong()
    /**
     * Item ids are just positions, so they change if the list is reordered.
     */
    override fun getCount() = stateList.size

    @SuppressLint("ViewHolder", "InflateParams")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        val view = LayoutInflater.from(context).inflate(R.layout.item_spinner, null)
        val tvStateName = view.findViewById<TextView>(R.id.tvStateName)
        tvStateName.text = getItem(position)
        // Position 0 gets dark grey text and every other position black text, so the first entry
        // stands apart from the rest.
        if (position == 0)
            tvStateName.setTextColor(context.resources.getColor(R.color.dark_grey_text))
        else
            tvStateName.setTextColor(context.resources.getColor(R.color.black_text))
        return view
    }
}
