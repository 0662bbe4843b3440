/*
 * Checks two helpers of CommonFunctions under Robolectric, which supplies a working TextView and
 * span classes on the JVM. One test runs fixed cases through highlightText and isDateExist and
 * compares the results with expected lists.
 */
package syrotix.partner

import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import syrotix.partner.Utils.CommonFunctions

@RunWith(RobolectricTestRunner::class)
class TextRulesTest {
    /**
     * highlightText marks the first case-insensitive match only; no key or no match leaves the text plain.
     * isDateExist: a dd-MM-yyyy date within yyyy-MM-dd bounds, both inclusive; anything unparsable is outside.
     */
    @Test
    fun highlightTextAndIsDateExist() {
        // Returns the start and end of each colour span. It first checks that the visible text is
        // unchanged and that a size span covers exactly the same ranges. A view whose text is not
        // Spanned gives an empty list.
        fun marked(key: String, text: String): List<Pair<Int, Int>> {
            val view = TextView(RuntimeEnvironment.getApplication()).apply { this.text = text }
            CommonFunctions.highlightText(key, view)
            val spanned = view.text as? Spanned ?: return emptyList()
            assertEquals(text, spanned.toString())
            val size = spanned.getSpans(0, text.length, RelativeSizeSpan::class.java).map { spanned.getSpanStart(it) to spanned.getSpanEnd(it) }
            return spanned.getSpans(0, text.length, ForegroundColorSpan::class.java).map { spanned.getSpanStart(it) to spanned.getSpanEnd(it) }
                .also { assertEquals(it, size) }
        }
        // Only the first match counts: "GST" spans 4 to 7, and the later "gst" gets no span.
        assertEquals(listOf(4 to 7), marked("gst", "New GST and gst"))
        assertEquals(listOf(0 to 2), marked("SX", "sx1001"))
        assertEquals(emptyList<Pair<Int, Int>>(), marked("", "SX1001"))
        assertEquals(emptyList<Pair<Int, Int>>(), marked("zz", "SX1001"))

        val from = "2024-05-01"
        val to = "2024-05-31"
        val answers = listOf("01-05-2024", "31-05-2024", "15-05-2024", "30-04-2024", "01-06-2024", "2024-05-15", "")
            .map { CommonFunctions.isDateExist(from, it, to) }
        // Both bound days are inside, the days just past either bound are outside, and a
        // yyyy-MM-dd date or an empty string is outside.
        assertEquals(listOf(true, true, true, false, false, false, false), answers)
        assertEquals(false, CommonFunctions.isDateExist("2024-05-32", "15-05-2024", to))
    }
}
