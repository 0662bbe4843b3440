/*
 * Robolectric tests of the payments screen, opened from Home after a login. A two-tab pager splits
 * the partner's orders into paid and unpaid by is_paid, and a total above the tabs follows the
 * selected tab. Search filters each tab, including one whose view was torn down and rebuilt.
 * Helpers read a tab's order numbers from its fragment view and switch tabs by tapping the tab
 * strip.
 */
package syrotix.partner

import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import syrotix.partner.Activity.PaymentsActivity
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PaymentsTest {
    @Before
    fun setUp() {
        TestApp.startServer()
        TestApp.login()
    }

    private fun open(): PaymentsActivity {
        val screen = TestApp.fromHome(R.id.llPayments) as PaymentsActivity
        // The two tabs appear only once the payments load, so this wait marks the data as in.
        TestApp.await { screen.findViewById<TabLayout>(R.id.tabs).tabCount == 2 }
        return screen
    }

    /** The order numbers shown on page [page] of the pager. */
    private fun rows(screen: PaymentsActivity, page: Int): List<String> {
        ShadowLooper.idleMainLooper()
        val pager = screen.findViewById<ViewPager>(R.id.viewPager)
        // Order numbers are the only shown texts starting with "SX", so this keeps a tab's rows
        // and drops other labels.
        return TestApp.texts((pager.adapter as FragmentPagerAdapter).getItem(page).view!!).filter { it.startsWith("SX") }
    }

    private fun total(screen: PaymentsActivity) = screen.findViewById<TextView>(R.id.tvTotal).text.toString()

    /** Taps tab [i] and lets the pager scroll there, drawing a frame as the device would. */
    private fun tab(screen: PaymentsActivity, i: Int) {
        (screen.findViewById<TabLayout>(R.id.tabs).getChildAt(0) as ViewGroup).getChildAt(i).performClick()
        // Idling for a second lets the pager finish scrolling to the tapped tab before the total
        // is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val decor = screen.window.decorView
        // Draws the whole window into a bitmap the size of the decor view.
        decor.draw(Canvas(Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)))
    }

    @Test
    fun paidAndUnpaidTabsWithTotalsAndSearch() {
        val screen = open()
        val tabs = screen.findViewById<TabLayout>(R.id.tabs)
        assertEquals(listOf("Paid", "UnPaid"), (0..1).map { tabs.getTabAt(it)!!.text })
        assertEquals(listOf("SX0950"), rows(screen, 0))
        assertEquals("₹ 1200.0", total(screen))

        // A tab whose view is destroyed and made again (as the pager does) still takes the search.
        val paid = (screen.findViewById<ViewPager>(R.id.viewPager).adapter as FragmentPagerAdapter).getItem(0)
        // commitNow applies each transaction at once, so the fragment's view is destroyed and made
        // again before the search runs.
        screen.supportFragmentManager.beginTransaction().detach(paid).commitNow()
        screen.supportFragmentManager.beginTransaction().attach(paid).commitNow()
        TestApp.search(screen, "sx0991")
        // "sx0991" matches only the unpaid SX0991, so the paid tab empties.
        assertEquals(listOf(emptyList(), listOf("SX0991")), (0..1).map { rows(screen, it) })
        TestApp.search(screen, "")
        assertEquals(listOf(listOf("SX0950"), listOf("SX0990", "SX0991")), (0..1).map { rows(screen, it) })
    }

    @Test
    fun paymentsSplitOnIsPaidAndEachTabShowsItsOwnTotal() {
        // priya's orders as served: SX0990 (1800.5, unpaid), SX0991 (6500, unpaid), SX0950 (1200, paid),
        // and SX0999 whose is_paid is neither "1" nor "0".
        TestApp.startServer { seed ->
            val orders = seed.getAsJsonArray("orders").map { it.asJsonObject }
            // A fractional price checks that the total keeps its decimals.
            orders.first { it["orderid"].asString == "SX0990" }.addProperty("assigned_price", 1800.5)
            seed.getAsJsonArray("orders").add(orders.first { it["orderid"].asString == "SX0950" }.deepCopy().apply {
                // SX0999 copies the paid SX0950 (1200) but with is_paid "2", so it lands on
                // neither tab and the paid total stays 1200.0.
                addProperty("orderid", "SX0999"); addProperty("is_paid", "2")
            })
        }
        val screen = open()
        assertEquals(listOf(listOf("SX0950"), listOf("SX0990", "SX0991")), (0..1).map { rows(screen, it) })
        assertEquals("₹ 1200.0", total(screen))
        tab(screen, 1)
        // The unpaid total is 1800.5 + 6500 = 8300.5.
        assertEquals("₹ 8300.5", total(screen))
        tab(screen, 0)
        // Returning to Paid brings back its own total, not the last one shown.
        assertEquals("₹ 1200.0", total(screen))
    }

}
