/*
 * Shows a list of `File` objects as tappable rows. Each row's icon is picked by
 * `CommonFunctions.setImageDrawable` from the file's path string. Tapping the row hands that same
 * `File` to `CommonFunctions.openFile`.
 */
package syrotix.partner.Adapters

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import java.io.File
import syrotix.partner.Helpers.CrashlyticsHelper
import syrotix.partner.R
import syrotix.partner.Utils.CommonFunctions

class AttachmentsAdapter(private val context: Context,
                         private val  attachments:List<File>): RecyclerView.Adapter<AttachmentsAdapter.Holder>() {
    @SuppressLint("InflateParams")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // Inflating with a null parent means the row root's layout params are not resolved against
        // the `RecyclerView`; the `SuppressLint` above silences the lint warning about this.
        val view = LayoutInflater.from(context).inflate(R.layout.item_attachments, null)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        try{
            CommonFunctions.setImageDrawable(context,holder.ivFileType,attachments[position].toString())
            holder.llRoot.setOnClickListener {
                // The file is looked up from `attachments` again at tap time, using the `position`
                // captured when this row was bound.
                CommonFunctions.openFile(context,attachments[position])
            }
        }
        catch (e:Exception){
            // A failure while binding is printed and sent to `CrashlyticsHelper`, so the row keeps
            // whatever views it already had instead of crashing the list.
            e.printStackTrace()
            CrashlyticsHelper().logException(e)
        }
    }

    override fun getItemCount() = attachments.size

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivFileType:ImageView = itemView.findViewById(R.id.ivFileType)
        val llRoot:LinearLayout = itemView.findViewById(R.id.llRoot)

    }
}
