/*
 * Robolectric tests of the New Orders screen against a test server that TestApp starts fresh
 * before each test. They cover the list of open orders, search with the matched text coloured,
 * sending a quote through the price dialog, and dropping an order the server no longer has open.
 * Screen tests enter through Home as a user would and wait on visible results, not on timing. The
 * last test builds both order list adapters directly with two hand-made orders and runs their
 * filterList.
 */
package syrotix.partner

import android.app.Activity
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import syrotix.partner.Adapters.NewOrdersListAdapter
import syrotix.partner.Adapters.OrdersListAdapter
import syrotix.partner.Models.TableOrderData
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NewOrdersTest {
    @Before fun setUp() { TestApp.startServer() }

    /** Home's New Orders tile, as a person taps it; waits for the list. */
    private fun openNewOrders(): Activity {
        TestApp.login()
        val screen = TestApp.fromHome(R.id.llNewOrders)
        // The screen shows either the empty text or a list with an adapter, so waiting on both
        // covers a server with open orders and one without.
        TestApp.await { screen.findViewById<View>(R.id.tvNoItems).isShown || rv(screen).adapter != null }
        return screen
    }

    private fun rv(a: Activity) = a.findViewById<RecyclerView>(R.id.rvNewOrders)

    private fun row(a: Activity, i: Int): View {
        // Runs the main looper briefly so the list lays out its rows;
        // findViewHolderForAdapterPosition returns null for a row not yet laid out, and the !!
        // would then throw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        return rv(a).findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun quote(a: Activity, i: Int, price: String) {
        row(a, i).findViewById<View>(R.id.tvYes).performClick()
        // The price dialog opened by the tap on Yes is taken as the newest dialog.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.edPrice).setText(price)
        dialog.findViewById<View>(R.id.tvSendQuote).performClick()
    }

    @Test
    fun listsSearchesAndQuotes() {
        val screen = openNewOrders()
        // The seeded server has three open orders; the first already carries a quote of 1500 and
        // so offers Revise Quote.
        assertEquals(3, rv(screen).adapter!!.itemCount)
        assertEquals(listOf("GST Registration", "SX1001", "2024-06-03", "Your Quoted Price: ₹1500.0", "Revise Quote"), TestApp.texts(row(screen, 0)))

        TestApp.search(screen, "sx1002")
        assertEquals(1, rv(screen).adapter!!.itemCount)
        val number = row(screen, 0).findViewById<TextView>(R.id.tvOrderNumber).text as Spanned
        val span = number.getSpans(0, number.length, ForegroundColorSpan::class.java).single()
        // The lower-case query "sx1002" still matches "SX1002", and one colour span covers
        // characters 0 to 6, the whole match.
        assertEquals(listOf("SX1002", 0, 6), listOf(number.toString(), number.getSpanStart(span), number.getSpanEnd(span)))
        assertEquals("Yes", row(screen, 0).findViewById<TextView>(R.id.tvYes).text.toString())

        // A price of 0.5 is refused: the toast asks for a price and the same dialog stays open for
        // a new value.
        quote(screen, 0, "0.5")
        assertEquals("Please Quote your Price", ShadowToast.getTextOfLatestToast())
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<EditText>(R.id.edPrice).setText("2500")
        dialog.findViewById<View>(R.id.tvSendQuote).performClick()
        TestApp.await { ShadowToast.getTextOfLatestToast() == "Your quote of 2500 for order SX1002 has been submitted" }
        assertTrue(!dialog.isShowing)
        // After a quote of 2500 the row shows the new price, and its action turns to Revise Quote.
        assertEquals(listOf("Income Tax Return Filing", "SX1002", "2024-06-02", "Your Quoted Price: ₹2500.0", "Revise Quote"),
            TestApp.texts(row(screen, 0)))
    }

    @Test
    fun orderNoLongerOpenIsDroppedAndNoOrdersShowsText() {
        val screen = openNewOrders()
        // Restarts the server with every order marked assigned while the screen still shows the
        // old list, so the next quote is refused.
        TestApp.startServer { data -> data["orders"].asJsonArray.forEach { it.asJsonObject.addProperty("status", "assigned") } }
        quote(screen, 1, "900")
        TestApp.await { ShadowToast.getTextOfLatestToast() == "Order SX1002 is no longer open for quotes" }
        // The refused SX1002 is removed from the list on screen without a reload, leaving the
        // other two in their order.
        assertEquals(listOf("SX1001", "SX1003"), (0..1).map { row(screen, it).findViewById<TextView>(R.id.tvOrderNumber).text.toString() })
        assertEquals(2, rv(screen).adapter!!.itemCount)

        // A fresh launch loads from the changed server, where no order is open, so the empty text
        // is shown.
        val again = TestApp.launch(syrotix.partner.Activity.NewOrdersActivity::class.java)
        TestApp.await { again.findViewById<View>(R.id.tvNoItems).isShown }
        assertTrue(TestApp.texts(again).contains("No new orders"))
    }

    private fun order(id: String, name: String, date: String, client: String) =
        TableOrderData().apply { orderid = id; pname = name; order_date = date; user_name = client }

    /** Both lists' filterList: case-insensitive on number, name, date and client; blank restores all. */
    @Test
    fun filterListMatchesEveryFieldAndBlankRestores() {
        val app = RuntimeEnvironment.getApplication()
        fun orders() = arrayListOf(order("SX1", "GST Registration", "2024-06-03", "Asha Rao"),
            order("SX2", "Income Tax", "2024-05-01", "Vikram Singh"))
        val adapters = listOf<Pair<RecyclerView.Adapter<*>, (String) -> Unit>>(
            NewOrdersListAdapter(app, orders()).let { it to it::filterList },
            OrdersListAdapter(app, orders()).let { it to it::filterList })
        for ((adapter, filter) in adapters) {
            // The queries run in turn on the same adapter. "sx2" matches the number SX2, "gst" a
            // name, "2024-06" one date and "VIKRAM" a client in another case. "zzz" matches
            // nothing, and a blank or empty query brings back both orders.
            val counts = listOf("sx2", "gst", "2024-06", "VIKRAM", "zzz", "  ", "").map { filter(it); adapter.itemCount }
            assertEquals(listOf(1, 1, 1, 1, 0, 2, 2), counts)
        }
    }
}
