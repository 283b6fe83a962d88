/*
 * Turns the number of a call handle into the form that is hashed and texted back: the digits,
 * with a leading + kept. Separators, spaces and URI escapes are dropped.
 */
package pe.elronex.privatecallgate.util

import android.net.Uri

object PhoneNumberNormalizer {
    /** Returns null when no dialable digit is left, e.g. for a withheld or alphanumeric caller. */
    fun normalizeForSms(raw: String): String? {
        val trimmed = Uri.decode(raw).trim()
        val digits = trimmed.filter { it.isDigit() }
        if (digits.isEmpty()) return null
        return if (trimmed.startsWith("+")) "+$digits" else digits
    }
}
