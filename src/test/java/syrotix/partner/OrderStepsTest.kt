package syrotix.partner

import android.app.Activity
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import syrotix.partner.Adapters.OrderPagerAdapter
import syrotix.partner.Adapters.OrderStepsListAdapter
import syrotix.partner.Models.TableOrderSteps
import syrotix.partner.Utils.StaticData
import java.time.Duration

/** A tall screen, so all four steps are laid out. */
@Config(qualifiers = "h1200dp")
@RunWith(RobolectricTestRunner::class)
class OrderStepsTest {
    @Before fun setUp() { TestApp.startServer() }

    /** Steps of My Orders' first assigned order (SX0990: 1 of 4 steps done), opened from its row. */
    private fun openSteps(): Activity {
        val orders = TestApp.fromHome(R.id.llMyOrders)
        val pager = orders.findViewById<ViewPager>(R.id.viewPager)
        TestApp.await { pager.adapter != null }
        (pager.adapter as OrderPagerAdapter).getItem(0).view!!.findViewById<RecyclerView>(R.id.rvMyOrders).let {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            it.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tvOrderSteps).performClick()
        }
        val steps = TestApp.next()
        TestApp.await { steps.findViewById<RecyclerView>(R.id.rvSteps).adapter != null }
        return steps
    }

    private fun row(a: Activity, i: Int): View {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        return a.findViewById<RecyclerView>(R.id.rvSteps).findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** done: ticked and locked; current: can be ticked; pending: no box. */
    private fun state(row: View): String {
        val box = row.findViewById<CheckBox>(R.id.cbStage)
        return when {
            !box.isShown -> "pending"
            box.isChecked && !box.isEnabled -> "done"
            box.isEnabled -> "current"
            else -> "?"
        }
    }

    @Test
    fun stepsShowStatesAndYesMovesToNextStep() {
        TestApp.login()
        val screen = openSteps()
        val stale = openSteps()
        assertEquals(listOf("done", "current", "pending", "pending"), (0..3).map { state(row(screen, it)) })
        assertEquals(listOf("File application", "Remark: Application not filed yet"),
            TestApp.texts(row(screen, 1)).let { listOf(it[0], it.last()) })

        row(screen, 1).findViewById<View>(R.id.cbStage).performClick()
        assertEquals(View.VISIBLE, row(screen, 1).findViewById<View>(R.id.llQuestion).visibility)
        assertEquals("Has the application been filed?", row(screen, 1).findViewById<TextView>(R.id.tvQue).text.toString())
        row(screen, 1).findViewById<View>(R.id.rbYes).performClick()
        TestApp.await { state(row(screen, 1)) == "done" }
        assertEquals(listOf("done", "done", "current", "pending"), (0..3).map { state(row(screen, it)) })
        assertEquals("Remark: Application filed", row(screen, 1).findViewById<TextView>(R.id.tvRemark).text.toString())

        // The server has moved on: the same step from a screen opened before is refused and stays current.
        row(stale, 1).findViewById<View>(R.id.cbStage).performClick()
        row(stale, 1).findViewById<View>(R.id.rbYes).performClick()
        TestApp.await { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(StaticData.TAG_OOPS_ERROR_MESSAGE, ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("done", "current", "pending", "pending"), (0..3).map { state(row(stale, it)) })
    }

    /**
     * Each state bound onto one reused row, as the list recycles rows: "0" current (the only one that can be
     * ticked; ticking shows the question), "1" done (ticked, locked, no question), "-1" and unknown values
     * pending (no box, no remark).
     */
    @Test
    fun stepStatesOnAReusedRow() {
        val statuses = listOf("0", "1", "-1", "0", "7")
        val steps = statuses.map { s -> TableOrderSteps().apply { status = s; stage_yes_remark = "yes"; stage_no_remark = "no" } }
        val adapter = OrderStepsListAdapter(RuntimeEnvironment.getApplication(), steps, "SX1")
        val holder = adapter.createViewHolder(FrameLayout(RuntimeEnvironment.getApplication()), 0)
        val box = holder.itemView.findViewById<CheckBox>(R.id.cbStage)
        val question = holder.itemView.findViewById<View>(R.id.llQuestion)
        val remark = holder.itemView.findViewById<TextView>(R.id.tvRemark)
        // Per bind: can be ticked, shown ticked, question shown, its own remark shown.
        val seen = statuses.indices.map { i ->
            adapter.bindViewHolder(holder, i)
            fun shown(v: View) = v.visibility == View.VISIBLE
            "${shown(box) && box.isEnabled} ${shown(box) && box.isChecked} ${shown(question)} ${shown(remark) && remark.text.endsWith(if (i == 1) "yes" else "no")}"
        }
        assertEquals(listOf("true false false true", "false true false true", "false false false false",
            "true false false true", "false false false false"), seen)
        adapter.bindViewHolder(holder, 3)
        box.performClick()
        assertEquals(View.VISIBLE, question.visibility)
    }
}
