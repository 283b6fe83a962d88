/*
 * Per-day counters of call and SMS outcomes, keyed by date string.
 */
package pe.elronex.privatecallgate.data

data class DailyStatistics(
    val date: String,
    val blocked: Int,
    val silenced: Int,
    val smsSent: Int,
    val emergencyBypasses: Int,
    val smsSuppressed: Int
)
