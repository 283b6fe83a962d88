/*
 * Holds one read of the statistics counters as built by StatisticsRepository.snapshot: lifetime,
 * trial and current-day counts, plus up to 14 daily rows ordered newest first.
 */
package pe.elronex.privatecallgate.data

data class StatisticsSnapshot(
    val totalUnknownCallsBlocked: Int,
    val totalUnknownCallsSilenced: Int,
    val totalSmsSent: Int,
    val totalSmsSuppressedByQuota: Int,
    val totalEmergencyBypasses: Int,
    val blockedToday: Int,
    val silencedToday: Int,
    val smsSentToday: Int,
    val emergencyBypassesToday: Int,
    val smsSuppressedToday: Int,
    val trialBlockedCalls: Int,
    val trialSmsSent: Int,
    val trialEmergencyBypasses: Int,
    val recentDailyStats: List<DailyStatistics>
)
