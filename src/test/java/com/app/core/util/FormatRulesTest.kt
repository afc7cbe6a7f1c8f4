/*
 * Pins the formatting rules in ByteFormat, DurationFormatter and AlbumArt.calculateSampleSize at
 * their boundary values.
 */
package com.app.core.util

import org.junit.Assert.assertEquals
import org.junit.Test

class FormatRulesTest {
    @Test
    fun byteFormatPicksTheUnitAtEachBoundary() {
        assertEquals("0.00 KB", ByteFormat.format(0))
        // 1048575 bytes is 1023.999 KB, which rounds to 1024.00 and still stays in KB; the replace
        // covers locales that print a decimal comma.
        assertEquals("1024.00 KB", ByteFormat.format(1024L * 1024 - 1).replace(',', '.'))
        assertEquals("1.00 MB", ByteFormat.format(1024L * 1024))
        // 1572864 divided by 1048576 is 1.5.
        assertEquals("1.50 MB", ByteFormat.format(1024L * 1536))
        assertEquals("1.00 GB", ByteFormat.format(1024L * 1024 * 1024))
    }

    @Test
    fun durationAddsHoursOnlyFromAnHour() {
        // 59999 ms counts as 59 whole seconds.
        assertEquals("00:59", DurationFormatter.formatDuration(59_999))
        assertEquals("01:00", DurationFormatter.formatDuration(60_000))
        assertEquals("59:59", DurationFormatter.formatDuration(3_599_000))
        // Hours appear only from 3600000 ms on.
        assertEquals("01:00:00", DurationFormatter.formatDuration(3_600_000))
        // 3725000 ms is 1 h, 2 min, 5 s.
        assertEquals("01:02:05", DurationFormatter.formatDuration(3_725_000))
    }

    @Test
    fun sampleSizeHalvesWhileBothSidesStayAboveTheRequest() {
        // Halving 4000 by 3000 gives 2000 by 1500, then 1000 by 750; halving again would take the
        // height to 375, under 500, so the sample stays 4.
        assertEquals(4, AlbumArt.calculateSampleSize(4000, 3000, 500, 500))
        // Half of 1000 is exactly 500, not above 500, so no halving happens.
        assertEquals(1, AlbumArt.calculateSampleSize(1000, 1000, 500, 500))
        // Halves of 501 and 502 exceed 500 once, giving 2.
        assertEquals(2, AlbumArt.calculateSampleSize(1002, 1004, 500, 500))
        // A zero source side or a zero requested side gives -1.
        assertEquals(-1, AlbumArt.calculateSampleSize(0, 100, 50, 50))
        assertEquals(-1, AlbumArt.calculateSampleSize(100, 100, 50, 0))
    }
}
