/*
 * Builds an English timestamp of the current moment: 12-hour time with AM/PM, then day, unpadded
 * month and year.
 */
package com.DrariTor.ryanotes.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class StringGenerator {
    fun getTime(): String {
        val simpleDateFormat = SimpleDateFormat("hh:mm a dd/M/yyyy", Locale.ENGLISH)
        return simpleDateFormat.format(Date())
    }

    fun getTimeFromMillis(): String {
        return ""
    }
}
