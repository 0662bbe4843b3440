/*
 * Robolectric unit tests of the shared helpers: email and phone-number validation, copying a text
 * view's selection to the clipboard, the connection type when there is no Wi-Fi network, and the
 * list of permissions still to request. Each test is independent and uses the application context
 * for system services. The validation tests filter fixed input lists through the validator, so a
 * failing assertion names exactly which inputs were wrongly accepted or refused.
 */
package syrotix.partner

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.net.ConnectivityManager
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import syrotix.partner.Helpers.PermissionsHelper
import syrotix.partner.Utils.CommonFunctions
import syrotix.partner.Utils.ConnectionDetector

@RunWith(RobolectricTestRunner::class)
class CommonFunctionsTest {

    @Test
    fun isValidEmailAcceptsOnlyNameAtDomainDotTld() {
        // Upper-case letters pass in both the name and the domain, and so do hyphens, digits and
        // several dotted domain parts.
        val accepted = listOf("priya.sharma@example.com", "a_b-c.9@example.in", "X@mail.org", "ops@mail.example.co.in",
            "neha@sharma-and-co.example", "vikram@site2.example", "Priya@Example.COM")
        // A missing part, a space, a doubled @ or an empty label before or after a dot is refused.
        val refused = listOf("", "priya.sharma", "priya@", "@example.com", "priya@example", "priya sharma@example.com",
            "priya@@example.com", "priya@example.", "priya@.com")
        assertEquals(accepted, accepted.filter { CommonFunctions.isValidEmail(it) })
        assertEquals(emptyList<String>(), refused.filter { CommonFunctions.isValidEmail(it) })
    }

    @Test
    fun isValidContactAcceptsTenOrElevenDigitsOnly() {
        // Ten digits pass, and eleven when a leading zero is added; a plus sign, dashes, a letter
        // or a leading space fail.
        val accepted = listOf("5550101234", "05550101234")
        val refused = listOf("", "555010123", "555010123456", "555-010-1234", "+915550101234", "555010123a", " 5550101234")
        assertEquals(accepted, accepted.filter { CommonFunctions.isValidContact(it) })
        assertEquals(emptyList<String>(), refused.filter { CommonFunctions.isValidContact(it) })
    }

    /** The selection is copied in text order whichever way it was made; with none, an empty text is. */
    @Test
    fun clipTextToClipboardCopiesTheSelection() {
        val app = RuntimeEnvironment.getApplication()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        fun copied(view: TextView): String {
            CommonFunctions.clipTextToClipboard(app, view)
            return clipboard.primaryClip!!.getItemAt(0).text.toString()
        }
        // An EditText with the selection set from start to end; calling it as selected(12, 6)
        // gives a selection made backwards.
        fun selected(start: Int, end: Int) = EditText(app).apply { setText("Order SX0990"); setSelection(start, end) }
        assertEquals(listOf("SX0990", "SX0990", ""),
            listOf(copied(selected(6, 12)), copied(selected(12, 6)), copied(TextView(app).apply { text = "Order SX0990" })))
    }

    /** No Wi-Fi network at all counts as Wi-Fi down: the mobile network type decides. */
    @Test
    fun connectionTypeWithoutWifi() {
        val app = RuntimeEnvironment.getApplication()
        // Removes the Wi-Fi entry from the shadow connectivity manager, so connectionType can only
        // read the other networks.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null)
        assertEquals(0, ConnectionDetector.connectionType(app))
    }

    /** Names of the permissions not granted, in order; a code with no permission (C2DM) is left out. */
    @Test
    fun checkMultiplePermissionSkipsUnmappedCodes() {
        val app = RuntimeEnvironment.getApplication()
        // Only the camera is granted, so storage and contacts are still missing.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The C2DM code has no permission mapped to it and is dropped; the others map to Android
        // permission names and keep their input order.
        val missing = PermissionsHelper.CheckMultiplePermission(
            listOf(PermissionsHelper.READ_EXTERNAL_STORAGE, PermissionsHelper.C2DM, PermissionsHelper.CAMERA, PermissionsHelper.CONTACTS), app)
        assertArrayEquals(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS), missing)
    }
}
