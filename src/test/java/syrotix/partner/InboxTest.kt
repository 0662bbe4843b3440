package syrotix.partner

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.webkit.WebView
import android.widget.TextView
import apiserver.PartnerApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import syrotix.partner.Activity.InboxActivity
import syrotix.partner.Activity.WebViewActivity
import syrotix.partner.Utils.StaticData

@RunWith(RobolectricTestRunner::class)
class InboxTest {
    private val page1 = listOf("Please upload your GST certificate", "Order SX0990 assigned to you", "Order SX0991 assigned to you")
    private val page2 = listOf("Payment released for SX0950", "Welcome to SyroTix Partner")

    private lateinit var server: PartnerApiServer

    @Before
    fun setUp() {
        server = TestApp.startServer()
        TestApp.login()
    }

    private fun open(): InboxActivity {
        val screen = TestApp.fromHome(R.id.llInbox) as InboxActivity
        TestApp.await { subjects(screen).isNotEmpty() }
        return screen
    }

    private fun list(screen: InboxActivity) = screen.findViewById<RecyclerView>(R.id.rvInbox)

    /** The subjects of every row of the list, scrolling each into view to read it. */
    private fun subjects(screen: InboxActivity): List<String> {
        val rv = list(screen)
        ShadowLooper.idleMainLooper()
        return (0 until (rv.adapter?.itemCount ?: 0)).map { i ->
            rv.scrollToPosition(i)
            ShadowLooper.idleMainLooper()
            rv.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<TextView>(R.id.tvSubject).text.toString()
        }
    }

    /** Lets any request that was sent answer (the server replies within milliseconds). */
    private fun settle() {
        repeat(10) { Thread.sleep(30); ShadowLooper.idleMainLooper() }
    }

    @Test
    fun inboxShowsFirstPageAndOpensMailInWebView() {
        val screen = open()
        assertEquals(page1, subjects(screen))
        list(screen).scrollToPosition(0)
        ShadowLooper.idleMainLooper()
        list(screen).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val web = TestApp.next() as WebViewActivity
        val view = web.findViewById<WebView>(R.id.webView)
        TestApp.await { shadowOf(view).lastLoadDataWithBaseURL != null }
        val html = shadowOf(view).lastLoadDataWithBaseURL.data
        assertTrue(html, html.contains("<h2>Order SX0990 assigned to you</h2>"))
        assertTrue(html, html.contains("Order <b>SX0990</b> (GST Registration)"))
        // The mail's HTML comes from outside senders: it runs no script and reaches no content.
        assertEquals(false to false, view.settings.javaScriptEnabled to view.settings.allowContentAccess)
    }

    /** A mail whose request fails closes the progress dialog and says so. */
    @Test
    fun mailThatCannotBeFetchedSaysSo() {
        server.stop()
        val web = TestApp.launch(WebViewActivity::class.java, Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java).putExtra("id", "7"))
        val progress = ShadowDialog.getLatestDialog()
        TestApp.await { !progress.isShowing }
        assertTrue(TestApp.texts(web).contains(StaticData.TAG_TRY_AGAIN_ERROR_MESSAGE))
    }

    @Test
    fun scrollingToTheEndAppendsTheNextPage() {
        val screen = open()
        list(screen).scrollToPosition(0)
        ShadowLooper.idleMainLooper()
        list(screen).scrollBy(0, 5000)
        TestApp.await { list(screen).adapter!!.itemCount != 3 }
        assertEquals(page1 + page2, subjects(screen))
        // page 3 is empty: the list stays as it is
        list(screen).scrollBy(0, 5000)
        settle()
        assertEquals(page1 + page2, subjects(screen))
    }

    @Test
    fun searchFiltersLocallyAndAsksTheServerOnEvenLengths() {
        val screen = open()
        TestApp.search(screen, "SX099")   // odd: only the loaded rows are filtered
        settle()
        assertEquals(page1.drop(1), subjects(screen))
        TestApp.search(screen, "SX095")   // odd: nothing loaded matches, and the server is not asked
        settle()
        assertEquals(emptyList<String>(), subjects(screen))
        TestApp.search(screen, "SX0950")  // even: the server finds the mail of page 2
        TestApp.await { subjects(screen).isNotEmpty() }
        assertEquals(page2.take(1), subjects(screen))
        TestApp.search(screen, "")        // cleared: page 1 again
        TestApp.await { subjects(screen).size == 3 }
        assertEquals(page1, subjects(screen))
    }
}
