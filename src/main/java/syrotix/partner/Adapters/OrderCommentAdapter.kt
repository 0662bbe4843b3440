/*
 * Binds a list of order comments into chat-style rows. Each row picks a left or right bubble and
 * margins from which commenter name is present, then shows the date, the status and HTML-rendered
 * text. When the comment has files, the row fills a horizontal nested list through the inner file
 * adapter. Binding errors are caught per row, printed and reported through CrashlyticsHelper, so
 * one bad comment leaves that row partly filled instead of breaking the list.
 */
package syrotix.partner.Adapters

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import syrotix.partner.Helpers.CrashlyticsHelper
import syrotix.partner.Models.TableOrderComments
import syrotix.partner.R
import syrotix.partner.Utils.CommonFunctions

class OrderCommentAdapter(private val context: Context, private val commentsList: List<TableOrderComments>) : RecyclerView.Adapter<OrderCommentAdapter.Holder>() {

    @SuppressLint("InflateParams")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // Inflating without a parent leaves the root view's XML layout attributes unapplied; the
        // SuppressLint only silences the lint warning about that.
        val view = LayoutInflater.from(context).inflate(R.layout.item_order_comments, null)
        return Holder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: Holder, position: Int) {
        // An exception stops binding midway, so every field set after the failing step keeps
        // whatever the recycled holder showed before.
        try {
            val tableComments = commentsList[position]
            // setMargins changes this params object in place. Because holders are recycled, every
            // branch below sets both side margins so no earlier row's values carry over.
            var lpt = holder.llItem.layoutParams as ViewGroup.MarginLayoutParams
            // Admin comments sit on the left, user comments on the right
            if (tableComments.admin_name != null && tableComments.admin_name != "" && tableComments.admin_name != "null") {
                // The admin name wins when both names are set, and the literal text "null" counts
                // as absent: admin_name "null" with a real user_name takes the right-hand branch.
                lpt.setMargins(10, lpt.topMargin, 70, lpt.bottomMargin)
                setName(holder, tableComments.admin_name)
                holder.llItem.background = context.resources.getDrawable(R.drawable.chat_bubble_left)
            } else if (tableComments.user_name != null && tableComments.user_name != "" && tableComments.user_name != "null") {
                lpt.setMargins(70, lpt.topMargin, 10, lpt.bottomMargin)
                setName(holder, tableComments.user_name)
                holder.llItem.background = context.resources.getDrawable(R.drawable.chat_bubble_right)
            } else {
                // With neither name, the row falls back to the left bubble with a blank name.
                setName(holder, "")
                lpt.setMargins(10, lpt.topMargin, 70, lpt.bottomMargin)
                holder.llItem.background = context.resources.getDrawable(R.drawable.chat_bubble_left)
            }
            holder.tvCommentDate.text = "Commented " + tableComments.comment_date
            holder.tvStatus.text = "Order Status: " + tableComments.comment_work_status
            holder.tvComments.text = Html.fromHtml(tableComments.comments)
            // A null files list (a reply's "files": null) hides the file section like an empty one.
            if (!tableComments.files.isNullOrEmpty()) {
                holder.llFileLayout.visibility = View.VISIBLE
                // A new layout manager and FileAdapter are built on every bind, replacing those
                // left from the holder's previous row.
                var llm = LinearLayoutManager(context)
                llm.orientation = LinearLayoutManager.HORIZONTAL
                var fileAdapter = FileAdapter(context, tableComments.files)
                holder.rvFile.adapter = fileAdapter
                holder.rvFile.layoutManager = llm
            } else
                holder.llFileLayout.visibility = View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
            CrashlyticsHelper().logException(e)
        }

    }

    /**
     * Upper-cases only the first character, so "admin" becomes "Admin". An empty name makes
     * substring(0, 1) throw and the catch shows empty text; a null name throws on !! and the catch
     * shows "null".
     */
    private fun setName(holder: Holder, name: String?) {
        try {
            holder.tvCommenterName.text = name!!.substring(0, 1).toUpperCase() + name.substring(1)
        } catch (e: Exception) {
            e.printStackTrace()
            holder.tvCommenterName.text = "" + name
            CrashlyticsHelper().logException(e)
        }

    }


    override fun getItemCount(): Int {
        return commentsList.size
    }

    /**
     * Looks up each row's views once, when the holder is created, so binding reuses them.
     */
    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvCommenterName: TextView = itemView.findViewById(R.id.tvCommenterName)
        val tvCommentDate: TextView = itemView.findViewById(R.id.tvCommentDate)
        val tvStatus: TextView = itemView.findViewById(R.id.tvStatus)
        val tvComments: TextView = itemView.findViewById(R.id.tvComments)
        val llFileLayout: LinearLayout = itemView.findViewById(R.id.llFileLayout)
        val rvFile: RecyclerView = itemView.findViewById(R.id.rvFile)
        val llItem: LinearLayout = itemView.findViewById(R.id.llItem)
    }

    /**
     * Shows one thumbnail per file URL of a single comment; tapping a thumbnail passes that URL to
     * CommonFunctions.openFileFromUrl.
     */
    inner class FileAdapter(val context: Context, private val files: List<String>) : RecyclerView.Adapter<FileAdapter.FileHolder>() {

        @SuppressLint("InflateParams")
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_file_image, null)
            return FileHolder(view)
        }

        override fun onBindViewHolder(holder: FileHolder, position: Int) {
            try {
                var fileUrl = files[position]
                CommonFunctions.setImageDrawable(context, holder.ivFileImage, fileUrl)
                // The listener is replaced on each bind, so a recycled thumbnail opens only the
                // URL of its current position.
                holder.ivFileImage.setOnClickListener {
                    CommonFunctions.openFileFromUrl(context, fileUrl)
                }
            } catch (e: Exception) {
                // Failures here are only printed, not reported the way the outer adapter's are.
                e.printStackTrace()
            }

        }

        override fun getItemCount(): Int {
            return files.size
        }

        inner class FileHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val ivFileImage: ImageView = itemView.findViewById(R.id.ivFileImage)
        }

    }

}
