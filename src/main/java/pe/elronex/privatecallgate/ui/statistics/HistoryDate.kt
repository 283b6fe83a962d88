/*
 * Turns the stored ISO dates in the statistics history into day-first display text, and falls back
 * to the raw string so that a malformed date still shows.
 */
package pe.elronex.privatecallgate.ui.statistics

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException

private val DisplayFormat = DateTimeFormatter.ofPattern("dd/MM/yyyy")

/** Formats an ISO `yyyy-MM-dd` date as `dd/MM/yyyy`; unparseable input is returned unchanged. */
fun formatHistoryDate(isoDate: String): String = try {
    LocalDate.parse(isoDate).format(DisplayFormat)
} catch (e: DateTimeParseException) {
    isoDate
}
