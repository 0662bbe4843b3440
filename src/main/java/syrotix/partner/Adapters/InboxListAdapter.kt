/*
 * Displays inbox entries with a live search. `filterList` stores the key, rebuilds `tempList` from
 * `inboxList` and refreshes the whole list. Binding reads only from `tempList`, fills the date,
 * sender and subject, and asks `CommonFunctions.highlightText` to mark the key in each.
 * `getItemCount` also uses `tempList`, so both must see the same list. Tapping a row starts
 * `WebViewActivity` with the entry's id.
 */
package syrotix.partner.Adapters

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import java.util.ArrayList
import syrotix.partner.Activity.WebViewActivity
import syrotix.partner.Helpers.CrashlyticsHelper
import syrotix.partner.Models.TableInbox
import syrotix.partner.R
import syrotix.partner.Utils.CommonFunctions

class InboxListAdapter(private val context: Context,private val inboxList:ArrayList<TableInbox>): RecyclerView.Adapter<InboxListAdapter.Holder>() {
    /**
     * Starts as the very same list object as `inboxList`, not a copy, so every entry shows until a
     * filter is applied.
     */
    private var tempList:ArrayList<TableInbox> = inboxList
    /**
     * Empty until `filterList` runs; every bind passes it to `highlightText`.
     */
    private var searchKey = ""

    @SuppressLint("InflateParams")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_inbox_list, null)
        return Holder(view)
    }


    fun filterList(filterKey:String){
        try{
            searchKey = filterKey
            // A fresh list keeps matches from being appended into `inboxList`, which `tempList`
            // may still point to.
            tempList = ArrayList()
            // A blank key such as "  " restores the full list, yet `searchKey` keeps the untrimmed
            // value for highlighting.
            if (filterKey.trim() == "")
               tempList = inboxList
            else{
               for(inbox in inboxList){
                   // Case-insensitive substring test on three fields, for example key "inv"
                   // matches subject "Invoice". Matches keep `inboxList` order, and each entry is
                   // added at most once.
                   if(inbox.date.contains(filterKey,true) ||  inbox.sender_name.contains(filterKey,true) ||
                           inbox.subject.contains(filterKey,true)){
                       tempList.add(inbox)
                   }
               }
            }

            // A full refresh is needed because both the item count and which entries sit at each
            // position change.
            notifyDataSetChanged()
        }
        catch (e:Exception){
            e.printStackTrace()
            CrashlyticsHelper().logException(e)
        }

    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        try{
            holder.tvDate.text = tempList[position].date
            holder.tvName.text = tempList[position].sender_name
            holder.tvSubject.text = tempList[position].subject

            // Runs after the texts are set, so highlighting works on the current row's text rather
            // than a recycled one.
            CommonFunctions.highlightText(searchKey,holder.tvDate)
            CommonFunctions.highlightText(searchKey,holder.tvName)
            CommonFunctions.highlightText(searchKey,holder.tvSubject)

            holder.llRoot.setOnClickListener {
                val intent = Intent(context,WebViewActivity::class.java)
                // The entry's `id` goes under the extra key "id", read from `tempList` at tap time
                // with the bind-time `position`.
                intent.putExtra("id",tempList[position].id)
                context.startActivity(intent)
            }


        }
        catch (e:Exception){
            e.printStackTrace()
            CrashlyticsHelper().logException(e)
        }
    }



    /**
     * Counts the filtered list, keeping positions consistent with `onBindViewHolder`.
     */
    override fun getItemCount() = tempList.size

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvDate:TextView = itemView.findViewById(R.id.tvDate)
        var tvName :TextView = itemView.findViewById(R.id.tvName)
        var tvSubject :TextView = itemView.findViewById(R.id.tvSubject)
        var llRoot :LinearLayout = itemView.findViewById(R.id.llRoot)
    }
}
