package com.talreRix.Utility

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/** The server sends UTC times; these show them in the device's zone. */
object DateUtils {

    /**
     * [date] read with [inPattern] as UTC, written with [outPattern] in the device's zone; "" when it
     * cannot be read. A date without a time of day (e.g. "dd-MM-yyyy") is a calendar day and is
     * written as it is, not moved to another zone.
     */
    @JvmStatic
    fun getApiDateFromate(date: String, inPattern: String, outPattern: String): String {
        return try {
            val input = SimpleDateFormat(inPattern, Locale.ENGLISH)
            input.timeZone = TimeZone.getTimeZone("UTC")
            val output = SimpleDateFormat(outPattern, Locale.getDefault())
            output.timeZone = if (hasTimeOfDay(inPattern)) TimeZone.getDefault() else TimeZone.getTimeZone("UTC")
            output.format(input.parse(date)!!)
        } catch (e: Exception) {
            ""
        }
    }

    @JvmStatic
    fun getFormattedDateUTC(date: String, inPattern: String, outPattern: String): String =
        getApiDateFromate(date, inPattern, outPattern)

    /** Whether the pattern has hour or minute letters outside quoted text. */
    private fun hasTimeOfDay(pattern: String): Boolean =
        pattern.replace(Regex("'[^']*'"), "").any { it in "HhKkm" }
}
