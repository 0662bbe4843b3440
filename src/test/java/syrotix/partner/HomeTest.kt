/*
 * Runs HomeActivity and the screens it opens under Robolectric against a server started before
 * each test: the navigation buttons, the share chooser, logout with its confirm dialog, double
 * back to exit, back on a list screen at its task root, the terms page's back history, and the
 * force-login dialog on an invalid session. Results are read from recorded activity starts,
 * toasts, dialogs and the stored session. started() consumes one recorded start per call, so each
 * call reads the next start in order.
 */
package syrotix.partner

import android.content.Intent
import android.view.View
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import syrotix.partner.Activity.HomeActivity
import syrotix.partner.Activity.WebActionActivity
import syrotix.partner.Models.TableUserdata
import syrotix.partner.Utils.SessionManager
import syrotix.partner.Utils.Urls
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read goes through a new SessionManager and sees what the app has just
     * stored or cleared.
     */
    private val session get() = SessionManager(app)

    @Before
    fun setUp() {
        TestApp.startServer()
    }

    /**
     * Removes and returns the oldest recorded activity start.
     */
    private fun started(): Intent = shadowOf(app).nextStartedActivity

    @Test
    fun homeOpensScreensSharesAndLogsOut() {
        TestApp.login()
        val home = TestApp.launch(HomeActivity::class.java)
        // Each button's start is consumed straight after its click, so the next button's check
        // reads its own start.
        mapOf(R.id.llNewOrders to "NewOrdersActivity", R.id.llMyOrders to "MyOrdersActivity", R.id.llProfile to "ProfileActivity",
            R.id.llPayments to "PaymentsActivity", R.id.llInbox to "InboxActivity").forEach { (id, screen) ->
            home.findViewById<View>(id).performClick()
            assertEquals(".Activity.$screen", started().component!!.shortClassName)
        }

        home.findViewById<View>(R.id.ivShare).performClick()
        val chooser = started()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the share intent in EXTRA_INTENT; the untyped getter is deprecated on
        // newer SDKs.
        @Suppress("DEPRECATION")
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", share.type)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(" ${Urls.APP_URL_PREFIX}shareapp"))

        home.findViewById<View>(R.id.ivLogout).performClick()
        // No on the logout dialog keeps the session.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvNo).performClick()
        assertEquals("101", session.userId)
        home.findViewById<View>(R.id.ivLogout).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvYes).performClick()
        // Yes clears the stored user and opens Login with FLAG_ACTIVITY_CLEAR_TASK, so back cannot
        // return to Home.
        assertEquals("", session.userId)
        val login = started()
        assertEquals(".Activity.LoginActivity", login.component!!.shortClassName)
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    /** A second back within five seconds closes Home; after five seconds it only warns again. */
    @Test
    fun homeBackTwiceWithinFiveSecondsCloses() {
        val home = TestApp.launch(HomeActivity::class.java)
        // At 0 s the first back only warns; at 5.1 s the previous back is older than five seconds,
        // so it warns again; at 9.1 s it is 4 s old, so Home finishes.
        home.onBackPressed()
        assertEquals("Press Again to exit.", ShadowToast.getTextOfLatestToast())
        ShadowLooper.idleMainLooper(5100, TimeUnit.MILLISECONDS)
        home.onBackPressed()
        assertFalse(home.isFinishing)
        ShadowLooper.idleMainLooper(4000, TimeUnit.MILLISECONDS)
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }

    /** Back on a list screen at the root of its task opens Home and closes the screen, so back from Home leaves. */
    @Test
    fun backOnAListScreenAtTheTaskRootOpensHomeAndClosesIt() {
        TestApp.login()
        for (button in listOf(R.id.llNewOrders, R.id.llMyOrders, R.id.llPayments, R.id.llInbox)) {
            // Each list screen is reached through Home, and its back opens Home again before
            // finishing.
            val screen = TestApp.fromHome(button)
            screen.onBackPressed()
            assertEquals(".Activity.HomeActivity", started().component!!.shortClassName)
            assertTrue(screen.javaClass.simpleName, screen.isFinishing)
        }
    }

    @Test
    fun termsPageLoadsTermsAndBackWalksHistory() {
        val page = TestApp.launch(WebActionActivity::class.java)
        val web = shadowOf(page.findViewById<WebView>(R.id.webView))
        // The page loads the terms URL when created.
        assertTrue(web.lastLoadedUrl.endsWith("/terms-and-conditions"))
        // Two history entries give the page an earlier entry, so the first back calls goBack once
        // and leaves it open; with nothing earlier left, the second back finishes it.
        web.pushEntryToHistory(web.lastLoadedUrl)
        web.pushEntryToHistory("${Urls.APP_URL_PREFIX}shareapp")
        page.onBackPressed()
        assertEquals(1, web.goBackInvocations)
        assertFalse(page.isFinishing)
        page.onBackPressed()
        assertTrue(page.isFinishing)
    }

    /** Every list screen Home opens answers an "Invalid Session" reply with the force-login dialog. */
    @Test
    fun invalidSessionForcesLoginOnEveryListScreen() {
        for (button in listOf(R.id.llNewOrders, R.id.llMyOrders, R.id.llPayments, R.id.llInbox)) {
            // A user unknown to the server makes the list request come back as "Invalid Session";
            // it is stored again each pass because the previous pass cleared the session.
            session.userData = TableUserdata().apply { id = "999"; partner_id = "99" }
            val screen = TestApp.fromHome(button)
            TestApp.await { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_okay) != null }
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.isShowing)
            // The session is cleared as soon as the dialog shows, before Okay is pressed.
            assertEquals("", session.userId)
            dialog.findViewById<View>(R.id.tv_okay).performClick()
            val login = started()
            assertEquals(screen.javaClass.simpleName, ".Activity.LoginActivity", login.component!!.shortClassName)
            assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
            // Clears recorded dialogs so the next pass's getLatestDialog cannot return this one.
            ShadowDialog.reset()
        }
    }
}
