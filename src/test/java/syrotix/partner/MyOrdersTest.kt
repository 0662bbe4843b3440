/*
 * Runs the My Orders screen under Robolectric after a login: setUp starts the server, logs in,
 * opens the screen from Home and waits for the pager to get its adapter. rows reads a tab's row
 * views through OrderPagerAdapter.getItem, and numbers reads their order numbers. The tests check
 * tab titles and row texts, a search after the tab's view is made again, the order passed as JSON
 * to the comments and steps screens, and which tabs show the call button and how a call's outcome
 * is reported.
 */
package syrotix.partner

import android.app.Activity
import android.os.Looper
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import syrotix.partner.Adapters.OrderPagerAdapter
import syrotix.partner.Models.TableOrderData
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MyOrdersTest {
    /**
     * Set in setUp before every test.
     */
    private lateinit var screen: Activity

    @Before fun setUp() {
        TestApp.startServer()
        TestApp.login()
        screen = TestApp.fromHome(R.id.llMyOrders)
        // The pager's adapter is set once the orders have loaded, so tests start with both tabs
        // filled.
        TestApp.await { screen.findViewById<ViewPager>(R.id.viewPager).adapter != null }
    }

    /** The rows of tab [tab] (0 Assigned, 1 Completed), laid out. */
    private fun rows(tab: Int): List<View> {
        // Advances the looper 50 ms so the lists lay out; a row not laid out has no view holder
        // and the !! fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        val pager = screen.findViewById<ViewPager>(R.id.viewPager).adapter as OrderPagerAdapter
        // getItem returns the tab's fragment; its view!! fails if the tab's view has not been
        // made.
        val rv = pager.getItem(tab).view!!.findViewById<RecyclerView>(R.id.rvMyOrders)
        return (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun numbers(tab: Int) = rows(tab).map { it.findViewById<TextView>(R.id.tvOrderNumber).text.toString() }

    @Test
    fun tabsSearchAndRowScreens() {
        val tabs = screen.findViewById<TabLayout>(R.id.tabs)
        assertEquals(listOf("Assigned", "Completed"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(listOf("SX0990", "SX0991"), numbers(0))
        assertEquals(listOf("SX0950"), numbers(1))
        // The first assigned row's texts in view order, including the Comments and Steps buttons.
        assertEquals(listOf("GST Registration", "SX0990", "2024-05-20", "Neha Gupta", "Comments", "Steps"), TestApp.texts(rows(0)[0]))

        // A tab whose view is destroyed and made again (as the pager does) still takes the search.
        val fragments = (screen as FragmentActivity).supportFragmentManager
        val assigned = (screen.findViewById<ViewPager>(R.id.viewPager).adapter as OrderPagerAdapter).getItem(0)
        // Detaching and attaching again destroys and recreates the fragment's view; commitNow runs
        // each change at once.
        fragments.beginTransaction().detach(assigned).commitNow()
        fragments.beginTransaction().attach(assigned).commitNow()
        // The search text matches only SX0991 among the assigned orders and nothing among the
        // completed ones.
        TestApp.search(screen, "vikram")
        assertEquals(listOf("SX0991"), numbers(0))
        assertEquals(emptyList<String>(), numbers(1))

        for ((id, target) in listOf(R.id.tvComments to "OrderCommentsActivity", R.id.tvOrderSteps to "OrderStepsActivity")) {
            // After the search the first assigned row is SX0991, so both screens receive that
            // order.
            rows(0)[0].findViewById<View>(id).performClick()
            val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            assertEquals("syrotix.partner.Activity.$target", intent.component!!.className)
            // The order travels as a JSON string under "orderData" and is read back with Gson.
            val order = Gson().fromJson(intent.getStringExtra("orderData"), TableOrderData::class.java)
            assertEquals("SX0991 12 502", "${order.orderid} ${order.product_id} ${order.link_user}")
        }
    }

    /** Call shows on assigned orders only; a reachable client answers silently, an unreachable one with a toast. */
    @Test
    fun callButtonOnAssignedOrdersOnly() {
        // Both assigned rows show call; the completed row hides it.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), rows(0).map { it.findViewById<View>(R.id.ivCall).visibility })
        assertEquals(View.GONE, rows(1)[0].findViewById<View>(R.id.ivCall).visibility)

        rows(0)[0].findViewById<View>(R.id.ivCall).performClick()
        // The call shows a progress dialog; once it closes with no toast, the client was
        // reachable.
        val progress = ShadowDialog.getLatestDialog()
        TestApp.await { !progress.isShowing }
        assertNull(ShadowToast.getTextOfLatestToast())

        rows(0)[1].findViewById<View>(R.id.ivCall).performClick()
        // The second assigned client is not reachable, which the app reports with a toast.
        TestApp.await { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Sorry..!!, Client is not reachable right now. Please try after some time.", ShadowToast.getTextOfLatestToast())
    }
}
