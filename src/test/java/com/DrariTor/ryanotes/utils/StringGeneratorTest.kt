/*
 * Checks that StringGenerator.getTime writes a 12-hour time with AM or PM and a numeric date even
 * when the default locale is French.
 */
package com.DrariTor.ryanotes.utils

import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Locale

class StringGeneratorTest {

    @Test
    fun timeIsTwelveHourClockAndDateInEnglishWhateverTheLocale() {
        val locale = Locale.getDefault()
        Locale.setDefault(Locale.FRANCE)
        try {
            val time = StringGenerator().getTime()
            // The hour runs from 01 to 12. After it come a two-digit field, a field from 1 to 12
            // with no leading zero, and a four-digit year.
            assertTrue(time, time.matches(Regex("(0[1-9]|1[0-2]):[0-5]\\d [AP]M \\d\\d/([1-9]|1[0-2])/\\d{4}")))
        } finally {
            // The default locale is process-wide, so it is restored even when the assertion fails.
            Locale.setDefault(locale)
        }
    }
}
