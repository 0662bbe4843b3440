/*
 * Robolectric tests of the profile screen, opened from Home after a login. The form is filled from
 * the saved session, and user and payment details are sent to the test server and stored back into
 * SessionManager. A document is attached through the storage permission and file chooser, and each
 * form's checks are walked in order. Results are read from the Snackbar the screen shows. One test
 * builds the activity alone to check that its EventBus registration follows its lifecycle.
 */
package syrotix.partner

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import syrotix.partner.Activity.ProfileActivity
import syrotix.partner.Utils.SessionManager
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestApp.startServer()
        TestApp.login()
    }

    private fun open(): ProfileActivity {
        val screen = TestApp.fromHome(R.id.llProfile) as ProfileActivity
        // The name field is filled once the profile is in place, so this wait marks the form as
        // ready.
        TestApp.await { screen.findViewById<EditText>(R.id.edName).text.isNotEmpty() }
        return screen
    }

    private fun Activity.ed(id: Int) = findViewById<EditText>(id)
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Null while no Snackbar is shown, which the awaits below rely on.
     */
    private fun Activity.snack() = window.decorView.findViewById<TextView>(android.support.design.R.id.snackbar_text)?.text?.toString()

    /**
     * Taps submit, runs the main looper so a failed check's Snackbar appears, and returns its
     * text.
     */
    private fun Activity.submit(): String? {
        findViewById<View>(R.id.tvSubmit).performClick()
        ShadowLooper.idleMainLooper()
        return snack()
    }

    /**
     * getChildAt counts laid-out children, so a row index matches a document's position only while
     * the list starts at its first row.
     */
    private fun Activity.document(row: Int) = findViewById<RecyclerView>(R.id.rvAttachments).getChildAt(row)

    @Test
    fun formIsFilledFromTheSessionAndUserDetailsAreUpdated() {
        val screen = open()
        assertEquals("Individual", screen.findViewById<Spinner>(R.id.spEntityType).selectedItem)
        assertEquals("Maharashtra", screen.findViewById<Spinner>(R.id.spState).selectedItem)
        assertEquals(listOf("Priya Sharma", "priya.sharma@example.com", "Pune", "5550101234", "Example Bank", "ABCPS1234D"),
            listOf(R.id.edName, R.id.edEmail, R.id.edCity, R.id.edPhone, R.id.edBankName, R.id.edPanNo).map { screen.text(it) })
        // The CA work type comes already ticked from the session.
        assertTrue(screen.findViewById<CheckBox>(R.id.cbCA).isChecked)

        screen.ed(R.id.edCity).setText("Mumbai")
        screen.findViewById<CheckBox>(R.id.cbCS).performClick()
        screen.findViewById<View>(R.id.tvSubmit).performClick()
        TestApp.await { screen.snack() != null }
        assertEquals("Profile updated", screen.snack())
        val user = SessionManager(app).userData
        // CA was ticked and CS is added, so work_type is saved comma-joined as "CA,CS";
        // Maharashtra is saved by its state_id "27".
        assertEquals(listOf("Mumbai", "CA,CS", "27"), listOf(user.city, user.work_type, user.state_id))
    }

    @Test
    fun paymentDetailsAreUpdatedAndStoredDocumentsKept() {
        val screen = open()
        screen.findViewById<View>(R.id.tvPayDetail).performClick()
        // Tapping pay detail switches the same form and its submit button to payment details.
        assertEquals("Update Payment Detail", screen.text(R.id.tvSubmit))
        screen.ed(R.id.edBankName).setText("Sample Bank")
        screen.findViewById<View>(R.id.tvSubmit).performClick()
        TestApp.await { screen.snack() != null }
        assertEquals("Bank details updated", screen.snack())
        val bank = SessionManager(app).bankDetail
        assertEquals(listOf("1", "Sample Bank"), listOf(bank.id, bank.bank_name))
        // Changing the bank name keeps the stored documents and their order.
        assertEquals(listOf("PAN Card", "GST Certificate", "Cancelled Cheque"), bank.attachments.map { it.document })
        assertTrue(bank.attachments[0].file_name.endsWith("/files/a1-priya-pan-card.txt"))
    }

    @Test
    fun attachingADocumentUploadsItAndTheRowOpensIt() {
        val screen = open()
        // The GST Certificate row, with no file yet, offers Attach.
        assertEquals("Attach", screen.document(1).findViewById<TextView>(R.id.tvAttach).text)
        screen.onRequestPermissionsResult(1100, arrayOf(), intArrayOf())   // a cancelled request: empty answers
        // Granting before the tap lets the chooser open without a permission request, as the next
        // lines check.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        screen.document(1).findViewById<View>(R.id.tvAttach).performClick()

        val chooser = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        val file = File.createTempFile("gst", ".txt").apply { writeText("GST certificate"); deleteOnExit() }
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        TestApp.await { screen.snack() != null }
        // The Snackbar names the document of the tapped row.
        assertEquals("GST Certificate uploaded", screen.snack())

        val stored = SessionManager(app).bankDetail.attachments[1]
        assertEquals("2", stored.attachment_id)
        // The server stores the file under the attachment id as prefix plus the temp file's own
        // name.
        assertTrue(stored.file_name, stored.file_name.endsWith("/files/a2-" + file.name))
        ShadowLooper.idleMainLooper()
        // The row now offers Update, and tapping its icon opens the stored file.
        assertEquals("Update", screen.document(1).findViewById<TextView>(R.id.tvAttach).text)
        screen.document(1).findViewById<View>(R.id.ivFileType).performClick()
        val view = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("text/plain", view.type)
        // Reading the opened URL gives back the text written into the temp file.
        assertEquals("GST certificate", URL(view.data.toString()).readText())
    }

    /** Attach taps reach the open screen only: a closed one no longer takes them. */
    @Test
    fun closedProfileNoLongerTakesAttachTaps() {
        val controller = Robolectric.buildActivity(ProfileActivity::class.java).setup()
        assertTrue(EventBus.getDefault().isRegistered(controller.get()))
        controller.pause().stop().destroy()
        // Destroy unregisters the screen, so a later attach event cannot reach the closed screen.
        assertFalse(EventBus.getDefault().isRegistered(controller.get()))
    }

    @Test
    fun userDetailChecksRunInOrderAndTheFirstFailureWins() {
        val screen = open()
        // Entity type 1 brings the company name check into play, state 0 leaves no state chosen,
        // and clearing CA leaves no work type ticked.
        screen.findViewById<Spinner>(R.id.spEntityType).setSelection(1)
        screen.findViewById<Spinner>(R.id.spState).setSelection(0)
        screen.findViewById<CheckBox>(R.id.cbCA).isChecked = false
        val fields = listOf(R.id.edName, R.id.edCompanyName, R.id.edEmail, R.id.edAddress, R.id.edCity, R.id.edPostalCode, R.id.edPhone)
        fields.forEach { screen.ed(it).setText("") }
        ShadowLooper.idleMainLooper()
        val steps: List<Pair<String, () -> Unit>> = listOf(
            "Please enter your Name" to { screen.ed(R.id.edName).setText("Priya Sharma") },
            "Please enter Your Company Name" to { screen.ed(R.id.edCompanyName).setText("Sharma & Co") },
            "Please enter Your Email" to { screen.ed(R.id.edEmail).setText("priya@example") },
            "Please enter your valid Email" to { screen.ed(R.id.edEmail).setText("priya@example.com") },
            "Please enter your Address" to { screen.ed(R.id.edAddress).setText("12 Example Street") },
            "Please Select your State" to { screen.findViewById<Spinner>(R.id.spState).setSelection(1) },
            "Please enter your City" to { screen.ed(R.id.edCity).setText("Pune") },
            "Please enter your PostalCode" to { screen.ed(R.id.edPostalCode).setText("411001") },
            "Please enter your Phone Number" to { screen.ed(R.id.edPhone).setText("555010123") },
            "Please enter your valid Phone Number" to { screen.ed(R.id.edPhone).setText("555010123x") },
            "Please enter your valid Phone Number" to { screen.ed(R.id.edPhone).setText("5550101234") },
            "Please select your work Type" to {})
        // Each submit must show only the first failing check; the fix then clears it, so the next
        // submit reaches the following check. "priya@example" passes the empty check but fails the
        // validity check. Nine digits, and ten characters with a letter, both fail the phone
        // validity check. The work type is never fixed, so its message ends the run.
        for ((message, fix) in steps) {
            assertEquals(message, screen.submit())
            fix()
            ShadowLooper.idleMainLooper()
        }
    }

    @Test
    fun paymentDetailChecksRunInOrderAndTheFirstFailureWins() {
        val screen = open()
        screen.findViewById<View>(R.id.tvPayDetail).performClick()
        val fields = listOf(R.id.edBeneficiaryName to "Please enter your Beneficiary Name", R.id.edAccountNumber to "Please enter Bank Account Number",
            R.id.edBankName to "Please enter your Bank Name", R.id.edAccountType to "Please enter Bank Account Type",
            R.id.edIfscCode to "Please enter Bank Ifsc Code", R.id.edPanNo to "Please enter your Pan No",
            R.id.edGstNumber to "Please enter your GST Number")
        // A single space counts as empty in every payment field, so all seven fail and are
        // reported one at a time in order.
        fields.forEach { screen.ed(it.first).setText(" ") }
        for ((id, message) in fields) {
            assertEquals(message, screen.submit())
            screen.ed(id).setText("x")
        }
    }
}
