/*
 * Lists `TableAttachment` records, each row showing the record's `document` text and an
 * attach/update control. A non-empty `file_name` shows a type icon and the label "Update". An
 * empty one hides the icon and shows "Attach". Tapping the icon calls `openFileFromUrl` with
 * `file_name`. Tapping the label posts an `AttachDocumentEvent` carrying the row index on the
 * default `EventBus`, leaving the reaction to whatever subscriber is registered there.
 */
package syrotix.partner.Adapters

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import syrotix.partner.Helpers.CrashlyticsHelper
import syrotix.partner.Models.TableAttachment
import syrotix.partner.R
import syrotix.partner.UserEvents.AttachDocumentEvent
import syrotix.partner.Utils.CommonFunctions
import org.greenrobot.eventbus.EventBus

class DocumentAdapter(private val context: Context,
                      private val attachments:List<TableAttachment>): RecyclerView.Adapter<DocumentAdapter.Holder>() {
    @SuppressLint("InflateParams")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_documents, null)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        try{
            holder.tvFileName.text = attachments[position].document


            // This listener is set even when `file_name` is empty, but in that case the icon is
            // `GONE` below, so it cannot be tapped.
            holder.ivFileType.setOnClickListener {
                CommonFunctions.openFileFromUrl(context,attachments[position].file_name)
            }
            // Only an exactly empty string counts as no file; a whitespace-only name such as " "
            // takes the "Update" branch and shows an icon.
            if (attachments[position].file_name!= ""){
                holder.tvAttach.text = "Update"
                holder.ivFileType.visibility = View.VISIBLE
                CommonFunctions.setImageDrawable(context,holder.ivFileType,attachments[position].file_name)
            }

            else{
                // Both branches set visibility and text because holders are recycled: a holder
                // reused from an "Update" row would otherwise keep its visible icon and label.
                holder.ivFileType.visibility = View.GONE
                holder.tvAttach.text = "Attach"
            }

            holder.tvAttach.setOnClickListener {
                // The event carries the bind-time `position`, an index into `attachments`, so the
                // receiver can tell which document row was tapped.
                EventBus.getDefault().post(AttachDocumentEvent(position))
            }

        }
        catch (e:Exception){
            e.printStackTrace()
            CrashlyticsHelper().logException(e)
        }

    }

    override fun getItemCount() = attachments.size

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivFileType:ImageView = itemView.findViewById(R.id.ivFileType)
        val tvFileName:TextView = itemView.findViewById(R.id.tvFileName)
        val tvAttach:TextView = itemView.findViewById(R.id.tvAttach)

    }
}
