/*
 * Runs the account screens under Robolectric against a PartnerApiServer started fresh before each
 * test: which screen the launcher opens, login failure and success, the login screen's password
 * toggle, forgot-password dialog and sign-up link, and the registration form's submission and
 * field checks. Tests drive views by id, then read results from snackbars, dialogs, recorded
 * activity and service starts, the stored session and the server's own snapshot. The helpers
 * advance the main looper before reading, because snackbars, spinner selections and the splash
 * hand-off only happen once posted work runs. Session values are read through a new SessionManager
 * on every access.
 */
package syrotix.partner

import android.app.Activity
import android.content.Intent
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import apiserver.PartnerApiServer
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import syrotix.partner.Activity.LoginActivity
import syrotix.partner.Activity.RegisterActivity
import syrotix.partner.Application.SyroTixApplication
import syrotix.partner.Services.FirBaseUpdateIdService
import syrotix.partner.Utils.SessionManager
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * The Robolectric application; the launch intent, the session and the recorded activity starts
     * are all read through it.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, not a stored value, so each read goes through a new SessionManager instance and
     * sees what the app stored up to that moment.
     */
    private val session get() = SessionManager(app)
    /**
     * Kept after setUp so the registration test can read what the server recorded through its
     * snapshot.
     */
    private lateinit var server: PartnerApiServer

    @Before
    fun setUp() {
        server = TestApp.startServer()
    }

    /** The texts of the snackbars now on [a]'s screen (private; others may want it in TestApp). */
    private fun snacks(a: Activity): List<String> {
        // Advances the main looper by 500 ms of virtual time so snackbars queued by a click are
        // shown before the view tree is searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val found = ArrayList<String>()
        // Depth-first walk of the whole view tree; only views that carry the snackbar text id and
        // are shown count, so hidden or dismissed snackbars are left out.
        fun walk(v: View) {
            if (v.id == android.support.design.R.id.snackbar_text && v.isShown) found += (v as TextView).text.toString()
            if (v is android.view.ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
        }
        walk(a.window.decorView)
        return found
    }

    private fun splashOpens(): String? {
        // The manifest's launcher intent; the !! fails the test at once if the manifest declares
        // none.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup()
        // After 900 ms nothing has started yet, and after 100 ms more a start is recorded, so the
        // splash hands off between 900 and 1000 ms of looper time.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS)
        assertNull(shadowOf(app).peekNextStartedActivity())
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        // Consumes the recorded start and returns its short class name, or null when the splash
        // started nothing.
        return shadowOf(app).nextStartedActivity?.component?.shortClassName
    }

    @Test
    fun startOpensLoginThenHomeOnceUserIsStored() {
        // Confirms the manifest's Application class is the one in use.
        assertTrue(app is SyroTixApplication)
        // With no stored user the splash opens Login; after TestApp.login stores one, a second
        // splash opens Home.
        assertEquals(".Activity.LoginActivity", splashOpens())
        TestApp.login()
        assertEquals(".Activity.HomeActivity", splashOpens())
    }

    @Test
    fun loginStoresUserStartsTokenServiceAndOpensHome() {
        val login = TestApp.launch(LoginActivity::class.java)
        login.findViewById<EditText>(R.id.edEmail).setText("priya.sharma@example.com")
        login.findViewById<EditText>(R.id.edLoginPassword).setText("wrong")
        login.findViewById<View>(R.id.tvLogin).performClick()
        // The wrong password is refused by the server, and the reply's message shows as the only
        // snackbar on screen.
        TestApp.await { snacks(login) == listOf("Invalid email or password") }
        // A failed login leaves the stored user id as the empty string.
        assertEquals("", session.userId)

        login.findViewById<EditText>(R.id.edLoginPassword).setText("Priya@123")
        login.findViewById<View>(R.id.tvLogin).performClick()
        // peek leaves the start recorded, so nextStartedActivity on the next line still returns
        // it.
        TestApp.await { shadowOf(app).peekNextStartedActivity() != null }
        val home = shadowOf(app).nextStartedActivity
        assertEquals(".Activity.HomeActivity", home.component!!.shortClassName)
        // Home is opened with FLAG_ACTIVITY_CLEAR_TASK, so back from Home does not return to
        // Login.
        assertTrue(home.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        // The stored user id, partner id and bank account number are those the server's seed data
        // returns for this account.
        assertEquals("101", session.userId)
        assertEquals("7", session.userData.partner_id)
        assertEquals("000123456789", session.bankDetail.account_no)
        // After a successful login the token service is the next service started.
        assertEquals(FirBaseUpdateIdService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun loginScreenPasswordToggleForgotDialogAndSignUp() {
        val login = TestApp.launch(LoginActivity::class.java)
        val password = login.findViewById<EditText>(R.id.edLoginPassword)
        val toggle = login.findViewById<View>(R.id.ivShowPass)
        assertTrue(password.transformationMethod is PasswordTransformationMethod)
        toggle.performClick()
        // A null transformation shows the password as plain text; a second click restores the dot
        // mask.
        assertNull(password.transformationMethod)
        toggle.performClick()
        assertTrue(password.transformationMethod is PasswordTransformationMethod)

        login.findViewById<View>(R.id.tvForgotPassword).performClick()
        // The latest dialog is the one the forgot-password link just opened.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Support: 5550100100", dialog.findViewById<TextView>(R.id.tvContact).text.toString())
        dialog.findViewById<View>(R.id.llContact).performClick()
        val dial = shadowOf(app).nextStartedActivity
        // The contact row opens the dialer with the support number shown in the dialog;
        // ACTION_DIAL needs no call permission.
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:5550100100", dial.dataString)
        dialog.findViewById<View>(R.id.tvOkay).performClick()
        // Okay dismisses the dialog without leaving the login screen.
        assertFalse(dialog.isShowing)

        login.findViewById<View>(R.id.tvSignUpNow).performClick()
        // Sign-up opens the registration screen.
        assertTrue(TestApp.next() is RegisterActivity)
    }

    /** Empty email, then empty password, then no network: the first failure is the one shown. */
    @Test
    fun loginFieldChecksFirstFailureWins() {
        // Marks every network disconnected so the login's connectivity check fails; the state
        // lasts for all four attempts of this test.
        @Suppress("DEPRECATION")
        (app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).allNetworkInfo
            .forEach { shadowOf(it).setConnectionStatus(NetworkInfo.State.DISCONNECTED) }
        // Each attempt launches a new LoginActivity, so snackbars from an earlier attempt are not
        // counted.
        fun attempt(email: String, password: String): List<String> {
            val login = TestApp.launch(LoginActivity::class.java)
            login.findViewById<EditText>(R.id.edEmail).setText(email)
            login.findViewById<EditText>(R.id.edLoginPassword).setText(password)
            login.findViewById<View>(R.id.tvLogin).performClick()
            return snacks(login)
        }
        assertEquals(listOf("Please enter email"), attempt("", ""))
        // The email is checked first: with the email empty, the message is the email one whether
        // or not a password was given.
        assertEquals(listOf("Please enter email"), attempt("", "Priya@123"))
        assertEquals(listOf("Please enter password"), attempt("priya.sharma@example.com", ""))
        // The network is checked only once both fields are filled, and its failure stops the
        // request before it is sent.
        assertEquals(listOf("We couldn't find an active internet connection. Please try again."),
            attempt("priya.sharma@example.com", "Priya@123"))
        // None of the four attempts stored a user.
        assertEquals("", session.userId)
    }

    private fun register(): RegisterActivity {
        val reg = TestApp.launch(RegisterActivity::class.java)
        // Waits until the state spinner has an adapter, which the test takes as the states having
        // been loaded.
        TestApp.await { reg.findViewById<Spinner>(R.id.spState).adapter != null }
        return reg
    }

    private fun select(reg: Activity, spinner: Int, position: Int) {
        reg.findViewById<Spinner>(spinner).setSelection(position)
        // Selection listeners run from posted work, so the looper is advanced 100 ms before the
        // form is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    private fun type(reg: Activity, field: Int, text: String) = reg.findViewById<EditText>(field).setText(text)

    @Test
    fun registerSendsFormAndShowsServerMessageWithSupportContact() {
        val reg = register()
        val states = reg.findViewById<Spinner>(R.id.spState).adapter
        // Position 0 of the state list is a "Select" placeholder, so real states start at position
        // 1.
        assertEquals(listOf("Select", "Delhi", "Karnataka", "Maharashtra", "Tamil Nadu", "West Bengal"),
            (0 until states.count).map { states.getItem(it) })
        val company = reg.findViewById<View>(R.id.tilCompanyName)
        // The company field is hidden until an entity type that needs it is chosen, here position
        // 2.
        assertEquals(View.GONE, company.visibility)
        select(reg, R.id.sp_entityType, 2)
        assertEquals(View.VISIBLE, company.visibility)

        type(reg, R.id.edName, "Anil Kumar")
        type(reg, R.id.edCompanyName, "Kumar & Co")
        type(reg, R.id.edEmail, "anil.kumar@example.com")
        type(reg, R.id.edAddress, "4 Example Road")
        // Position 3 of the state list, counting the placeholder at 0.
        select(reg, R.id.spState, 3)
        type(reg, R.id.edCity, "Mumbai")
        type(reg, R.id.edPostalCode, "400001")
        type(reg, R.id.edPhone, "5550109999")
        reg.findViewById<CheckBox>(R.id.cbCA).isChecked = true
        reg.findViewById<CheckBox>(R.id.cbAccountant).isChecked = true
        reg.findViewById<CheckBox>(R.id.cbTerms).isChecked = true
        reg.findViewById<View>(R.id.btnRegister).performClick()

        // Waits for the success dialog, identified by its Okay view.
        TestApp.await { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tvOkay) != null }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.findViewById<TextView>(R.id.tvMessage).text.startsWith("Thank you for registering, Anil Kumar."))
        assertEquals("Support: 5550100100", dialog.findViewById<TextView>(R.id.tvContact).text.toString())
        // The support number from the registration reply is stored in the session.
        assertEquals("5550100100", session.contact)
        // Finds the new partner in the server's snapshot by the registered email; single() fails
        // if it is absent or stored twice.
        val partner = JsonParser.parseString(server.snapshot()).asJsonObject["partners"].asJsonArray
            .map { it.asJsonObject["userdata"].asJsonObject }.single { it["email"].asString == "anil.kumar@example.com" }
        // The server holds the entity type as text, the state as its id rather than its spinner
        // position, the checked work types joined by commas in checkbox order, and the phone
        // number.
        assertEquals("Partnership|Kumar & Co|27|CA,Accountant|5550109999",
            listOf("entity_type", "company_name", "state_id", "work_type", "phone_no").joinToString("|") { partner[it].asString })
        dialog.findViewById<View>(R.id.tvOkay).performClick()
        // Okay on the success dialog finishes the registration screen.
        assertTrue(reg.isFinishing)
    }

    @Test
    fun registerTermsLinkOpensTermsPage() {
        val reg = register()
        reg.findViewById<View>(R.id.tvTAndC).performClick()
        // The terms link opens the web page screen.
        assertEquals(".Activity.WebActionActivity", shadowOf(app).nextStartedActivity.component!!.shortClassName)
    }

    /** Each field filled in turn: the message is always that of the first field still wrong. */
    @Test
    fun registerFieldChecksInOrderFirstFailureWins() {
        val reg = register()
        // Entity type 1 requires a company name, which the second step relies on.
        select(reg, R.id.sp_entityType, 1)
        // Each step adds to the form without clearing what earlier steps filled, and pairs that
        // action with the only snackbar expected after the next Register click; for example a
        // 9-digit phone fails, and so does a 10-character one with dashes.
        val steps = listOf<Pair<() -> Unit, String>>(
            {} to "Please enter your Name",
            { type(reg, R.id.edName, "Anil Kumar") } to "Please enter Your Company Name",
            { type(reg, R.id.edCompanyName, "Kumar & Co") } to "Please enter Your Email",
            { type(reg, R.id.edEmail, "anil.kumar@example") } to "Please enter your valid Email",
            { type(reg, R.id.edEmail, "anil.kumar@example.com") } to "Please enter your Address",
            { type(reg, R.id.edAddress, "4 Example Road") } to "Please Select your State",
            { select(reg, R.id.spState, 1) } to "Please enter your City",
            { type(reg, R.id.edCity, "Delhi") } to "Please enter your PostalCode",
            { type(reg, R.id.edPostalCode, "110001") } to "Please enter your Phone Number",
            { type(reg, R.id.edPhone, "555010999") } to "Please enter your valid Phone Number",
            { type(reg, R.id.edPhone, "555-010-99") } to "Please enter your valid Phone Number",
            { type(reg, R.id.edPhone, "5550109999") } to "Please select your work Type",
            { reg.findViewById<CheckBox>(R.id.cbCS).isChecked = true } to "Accept Terms & Conditions to Proceed",
        )
        for ((fill, message) in steps) {
            fill()
            reg.findViewById<View>(R.id.btnRegister).performClick()
            // The expected message doubles as the assertion message, so a failure names the step.
            assertEquals(message, listOf(message), snacks(reg))
        }
        // An individual has no company name to give.
        type(reg, R.id.edCompanyName, "")
        // Entity type 0 hides the company field and no longer requires it, so with the company
        // empty only the terms check remains.
        select(reg, R.id.sp_entityType, 0)
        assertEquals(View.GONE, reg.findViewById<View>(R.id.tilCompanyName).visibility)
        reg.findViewById<View>(R.id.btnRegister).performClick()
        assertEquals(listOf("Accept Terms & Conditions to Proceed"), snacks(reg))
    }
}
