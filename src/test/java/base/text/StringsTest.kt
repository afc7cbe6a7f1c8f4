/*
 * Pins the base.text search helpers on a StringBuilder and on a String, with exact and
 * case-ignoring matches and misses.
 */
package base.text

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class StringsTest {
    @Test
    fun findsWithAndWithoutCaseAndMisses() {
        val text: CharSequence = StringBuilder("Ocean Waves 01.wav")
        // "Ocean " is six characters, so "Waves" starts at 6.
        assertEquals(6, text.indexOfString("Waves"))
        assertEquals(-1, text.indexOfString("waves"))
        assertEquals(6, text.indexOfString("WAVES", ignoreCase = true))
        assertEquals(-1, text.indexOfString("wind", ignoreCase = true))
        assertEquals(6, "Ocean Waves".indexOfString("waves", ignoreCase = true))
        // The dot follows "Ocean Waves 01", which is fourteen characters.
        assertEquals(14, text.indexOfChar('.'))
        // Ignoring case, the W at 6 is found before the w at 15.
        assertEquals(6, text.indexOfChar('w', ignoreCase = true))
        assertEquals(-1, text.indexOfAny(charArrayOf('x', 'z'), 0, true))
        assertTrue(text.containsSequence(StringBuilder("01.WAV"), ignoreCase = true))
        // A case-sensitive match fails on "01.wav" against "01.WAV".
        assertFalse(text.containsSequence("01.WAV", ignoreCase = false))
        assertTrue("Ocean".startsWith("oc", ignoreCase = true))
        assertFalse("Ocean".startsWith("oc"))
        // The text is 18 long, so only three characters remain from 15, fewer than the four asked
        // for.
        assertFalse(text.regionMatchesAt(15, "wav!", 0, 4, false))
    }
}
