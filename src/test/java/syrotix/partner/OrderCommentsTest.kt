/*
 * Robolectric tests of the order comments screen, reached from the first row of My Orders' first
 * page after a login against a freshly started test server. The screen lists comments, and its
 * status and message type spinners fill in a message and set the client checkboxes. It attaches a
 * file once the storage permission is granted, posts the comment, and opens the file back from the
 * server. Helpers settle the main looper before reading rows, since rows exist only after layout.
 * Two tests step outside this flow: one binds the comment adapter directly, the other presses
 * back.
 */
package syrotix.partner

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Spinner
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.google.gson.Gson
import syrotix.partner.Adapters.OrderCommentAdapter
import syrotix.partner.Adapters.OrderPagerAdapter
import syrotix.partner.Models.TableOrderComments
import java.io.File
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OrderCommentsTest {
    private lateinit var screen: Activity

    /** Logs in and opens the comments of My Orders' first assigned order (SX0990) from its row. */
    @Before fun setUp() {
        TestApp.startServer()
        TestApp.login()
        val orders = TestApp.fromHome(R.id.llMyOrders)
        val pager = orders.findViewById<ViewPager>(R.id.viewPager)
        // The pager's adapter is set once the orders arrive, so the first page's fragment view is
        // read only after this wait and a settle.
        TestApp.await { pager.adapter != null }
        settle()
        (pager.adapter as OrderPagerAdapter).getItem(0).view!!.findViewById<RecyclerView>(R.id.rvMyOrders)
            .findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tvComments).performClick()
        // The comments screen is the activity started by the tap on the row's comments.
        screen = TestApp.next()
        TestApp.await { list().adapter != null }
    }

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    private fun list() = screen.findViewById<RecyclerView>(R.id.rv_commentsList)
    private fun row(i: Int): View = settle().let { list().findViewHolderForAdapterPosition(i)!!.itemView }
    private fun <T : View> view(id: Int) = screen.findViewById<T>(id)
    private fun select(spinner: Int, position: Int) { view<Spinner>(spinner).setSelection(position, false); settle() }

    @Test
    fun listsPicksMessageAttachesFileAndAddsComment() {
        assertEquals("Comment's OrderID SX0990", view<TextView>(R.id.toolbar_title).text.toString())
        // All three spinners are filled before any choice is made: five statuses, four message
        // types and four reference types.
        assertEquals(listOf(5, 4, 4), listOf(R.id.spStatus, R.id.spMsgType, R.id.spRefType).map { view<Spinner>(it).adapter.count })
        assertEquals(2, list().adapter!!.itemCount)
        assertEquals(listOf("Priya Sharma", "Neha Gupta"), (0..1).map { row(it).findViewById<TextView>(R.id.tvCommenterName).text.toString() })

        select(R.id.spStatus, 1)
        // Choosing message type 1 writes its stock text into the message box, as the next lines
        // check.
        select(R.id.spMsgType, 1)
        val message = "We are waiting for the documents listed earlier. Please upload them to proceed."
        assertEquals(message, view<EditText>(R.id.edMessage).text.toString())

        // Attach: the storage permission is asked for, granted, then the chooser answers with a file.
        view<View>(R.id.tv_upload).performClick()
        // An empty answer, as a cancelled request gives, arrives before any grant; the screen must
        // take it without failing, and the real request is read only after it.
        screen.onRequestPermissionsResult(1100, arrayOf(), intArrayOf())   // a cancelled request: empty answers
        val asked = shadowOf(screen).lastRequestedPermission
        assertEquals(1100 to listOf(Manifest.permission.READ_EXTERNAL_STORAGE), asked.requestCode to asked.requestedPermissions.toList())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // With the permission granted, the answer to request code 1100 starts a chooser that wraps
        // a get-content intent.
        screen.onRequestPermissionsResult(1100, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val chooser = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER to Intent.ACTION_GET_CONTENT,
            chooser.intent.action to (chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.action)
        val file = File.createTempFile("receipt", ".txt").apply { deleteOnExit(); writeText("Receipt for SX0990") }
        // The chooser returns a local file Uri; one attachment row then appears and the
        // attachments list is shown.
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        settle()
        assertEquals(1, view<RecyclerView>(R.id.rv_attachments).adapter!!.itemCount)
        assertEquals(View.VISIBLE, view<View>(R.id.rv_attachments).visibility)

        view<View>(R.id.tv_addComment).performClick()
        // Adding posts the comment with its attachment and reloads the list; the new comment comes
        // first, making three.
        TestApp.await { list().adapter!!.itemCount == 3 }
        // Indices 0, 2 and 3 of the row's texts are the commenter, the status line for the status
        // chosen at position 1, and the message.
        assertEquals(listOf("Priya Sharma", "Order Status: inprogress", message),
            TestApp.texts(row(0)).let { listOf(it[0], it[2], it[3]) })
        // After a post the form is reset: the message is emptied and the attachments list hidden.
        assertEquals("" to View.GONE, view<EditText>(R.id.edMessage).text.toString() to view<View>(R.id.rv_attachments).visibility)

        // Open the uploaded file from the new comment.
        val files = row(0).findViewById<RecyclerView>(R.id.rvFile)
        files.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ivFileImage).performClick()
        val open = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "text/plain", open.action to open.type)
        // The opened data URL serves what was written into the temp file, so the upload reached
        // the server intact.
        assertEquals("Receipt for SX0990", URL(open.dataString).readText())
    }

    /** Customer action pending forces show/email; pending for approval shows the reference type; empty text is refused. */
    @Test
    fun statusRulesAndEmptyCommentRefused() {
        val show = view<CheckBox>(R.id.cbShowToClient)
        val email = view<CheckBox>(R.id.cbEmailToClient)
        val refType = view<View>(R.id.llRefType)
        fun state() = listOf(show.isChecked, show.isEnabled, email.isChecked, email.isEnabled, refType.visibility == View.VISIBLE)
        select(R.id.spStatus, 2)
        // state() reads: show checked, show enabled, email checked, email enabled, reference type
        // shown. Status 2 checks and locks both boxes, with no reference type.
        assertEquals(listOf(true, false, true, false, false), state())
        select(R.id.spStatus, 3)
        // Status 3 unlocks both boxes, which stay checked from before, and shows the reference
        // type.
        assertEquals(listOf(true, true, true, true, true), state())
        select(R.id.spStatus, 1)
        // Status 1 keeps the boxes checked and unlocked and hides the reference type again.
        assertEquals(listOf(true, true, true, true, false), state())

        view<EditText>(R.id.edMessage).setText("   ")
        view<View>(R.id.tv_addComment).performClick()
        settle()
        assertTrue(TestApp.texts(screen).contains("Please enter your message"))
        // A message of only spaces counts as empty: the prompt is shown and nothing is posted, so
        // the list keeps two.
        assertEquals(2, list().adapter!!.itemCount)
    }

    /** A comment whose reply has "files": null, bound onto a row that showed another comment's files, shows none. */
    @Test
    fun commentWithoutFilesOnAReusedRowShowsNoFiles() {
        val comments = listOf("""{"comments":"GST copy","user_name":"priya","files":["f/gst.pdf"]}""", """{"comments":"Done","user_name":"priya","files":null}""")
            .map { Gson().fromJson(it, TableOrderComments::class.java) }
        val adapter = OrderCommentAdapter(screen, comments)
        val holder = adapter.createViewHolder(FrameLayout(screen), 0)
        // The first bind shows the file layout for its one file, so the second bind starts from a
        // row in that state.
        adapter.bindViewHolder(holder, 0)
        assertEquals(View.VISIBLE, holder.llFileLayout.visibility)
        adapter.bindViewHolder(holder, 1)
        assertEquals(View.GONE, holder.llFileLayout.visibility)
    }

    /** Back on the screen at the root of its task (opened from a notification) opens Home and closes it. */
    @Test
    fun backAtTheTaskRootOpensHomeAndCloses() {
        screen.onBackPressed()
        // Home is checked by its class name, and this screen must also be finishing.
        assertEquals("syrotix.partner.Activity.HomeActivity", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
        assertTrue(screen.isFinishing)
    }
}
