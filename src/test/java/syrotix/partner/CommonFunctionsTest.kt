package syrotix.partner

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import syrotix.partner.Utils.CommonFunctions

@RunWith(RobolectricTestRunner::class)
class CommonFunctionsTest {

    @Test
    fun isValidEmailAcceptsOnlyNameAtDomainDotTld() {
        val accepted = listOf("priya.sharma@example.com", "a_b-c.9@example.in", "X@mail.org")
        val refused = listOf("", "priya.sharma", "priya@", "@example.com", "priya@example", "priya sharma@example.com",
            "priya@@example.com", "priya@example.", "priya@.com")
        assertEquals(accepted, accepted.filter { CommonFunctions.isValidEmail(it) })
        assertEquals(emptyList<String>(), refused.filter { CommonFunctions.isValidEmail(it) })
    }

    @Test
    fun isValidContactAcceptsTenOrElevenDigitsOnly() {
        val accepted = listOf("5550101234", "05550101234")
        val refused = listOf("", "555010123", "555010123456", "555-010-1234", "+915550101234", "555010123a", " 5550101234")
        assertEquals(accepted, accepted.filter { CommonFunctions.isValidContact(it) })
        assertEquals(emptyList<String>(), refused.filter { CommonFunctions.isValidContact(it) })
    }
}
