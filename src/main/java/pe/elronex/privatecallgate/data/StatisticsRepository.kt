/*
 * Keeps call and SMS counters in a private SharedPreferences store: lifetime totals, trial-only
 * totals, per-day counters, a once-per-day quota notification flag, and a history of up to 14 past
 * days. Every public method first calls ensureToday, which compares the stored counter date with
 * the current local date. When the date has changed, it archives the previous day's counters into
 * the history string and then zeroes them. The record methods then raise their counters in a
 * single editor, and snapshot reads everything back together with the merged recent history.
 */
package pe.elronex.privatecallgate.data

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import pe.elronex.privatecallgate.config.AppConfig
import java.time.LocalDate

class StatisticsRepository(context: Context) {
    private val prefs = context.getSharedPreferences(
        AppConfig.PREFS_NAME,
        Context.MODE_PRIVATE
    )

    /**
     * Rolls the day over first, so counters left from an earlier date read as zero here and appear
     * only in the history rows.
     */
    fun snapshot(): StatisticsSnapshot {
        ensureToday()
        return StatisticsSnapshot(
            totalUnknownCallsBlocked = prefs.getInt(KEY_TOTAL_BLOCKED, 0),
            totalUnknownCallsSilenced = prefs.getInt(KEY_TOTAL_SILENCED, 0),
            totalSmsSent = prefs.getInt(KEY_TOTAL_SMS_SENT, 0),
            totalSmsSuppressedByQuota = prefs.getInt(KEY_TOTAL_SMS_SUPPRESSED, 0),
            totalEmergencyBypasses = prefs.getInt(KEY_TOTAL_EMERGENCY, 0),
            blockedToday = prefs.getInt(KEY_BLOCKED_TODAY, 0),
            silencedToday = prefs.getInt(KEY_SILENCED_TODAY, 0),
            smsSentToday = prefs.getInt(KEY_SMS_SENT_TODAY, 0),
            emergencyBypassesToday = prefs.getInt(KEY_EMERGENCY_TODAY, 0),
            smsSuppressedToday = prefs.getInt(KEY_SMS_SUPPRESSED_TODAY, 0),
            trialBlockedCalls = prefs.getInt(KEY_TRIAL_BLOCKED, 0),
            trialSmsSent = prefs.getInt(KEY_TRIAL_SMS_SENT, 0),
            trialEmergencyBypasses = prefs.getInt(KEY_TRIAL_EMERGENCY, 0),
            recentDailyStats = recentDailyStats()
        )
    }

    fun recordBlocked(entitlement: Entitlement) {
        ensureToday()
        prefs.edit {
            inc(this, KEY_TOTAL_BLOCKED)
            inc(this, KEY_BLOCKED_TODAY)
            // Totals and today's count rise together, and the trial counter rises only for TRIAL.
            // Trial counters are never reset by ensureToday.
            if (entitlement == Entitlement.TRIAL) inc(this, KEY_TRIAL_BLOCKED)
        }
    }

    fun recordSilenced() {
        ensureToday()
        prefs.edit {
            inc(this, KEY_TOTAL_SILENCED)
            inc(this, KEY_SILENCED_TODAY)
        }
    }

    fun recordSmsSent(entitlement: Entitlement) {
        ensureToday()
        prefs.edit {
            inc(this, KEY_TOTAL_SMS_SENT)
            inc(this, KEY_SMS_SENT_TODAY)
            if (entitlement == Entitlement.TRIAL) inc(this, KEY_TRIAL_SMS_SENT)
        }
    }

    fun recordSmsSuppressedByQuota() {
        ensureToday()
        prefs.edit {
            inc(this, KEY_TOTAL_SMS_SUPPRESSED)
            inc(this, KEY_SMS_SUPPRESSED_TODAY)
        }
    }

    fun recordEmergencyBypass(entitlement: Entitlement) {
        ensureToday()
        prefs.edit {
            inc(this, KEY_TOTAL_EMERGENCY)
            inc(this, KEY_EMERGENCY_TODAY)
            if (entitlement == Entitlement.TRIAL) inc(this, KEY_TRIAL_EMERGENCY)
        }
    }

    private fun ensureToday() {
        // LocalDate.toString gives the ISO year-month-day text, which also makes plain string
        // sorting chronological in the history code below.
        val today = LocalDate.now().toString()
        val lastCounterDate = prefs.getString(KEY_LAST_COUNTER_DATE, null)
        // Any difference counts as a new day, including a clock set backward. A null stored date
        // means first use, so nothing is archived.
        if (lastCounterDate != today) {
            if (lastCounterDate != null) {
                // Must run before the reset below, because it reads the per-day counters that the
                // reset zeroes.
                persistDailyStats(lastCounterDate)
            }
            prefs.edit {
                putString(KEY_LAST_COUNTER_DATE, today)
                putInt(KEY_BLOCKED_TODAY, 0)
                putInt(KEY_SILENCED_TODAY, 0)
                putInt(KEY_SMS_SENT_TODAY, 0)
                putInt(KEY_EMERGENCY_TODAY, 0)
                putInt(KEY_SMS_SUPPRESSED_TODAY, 0)
                putBoolean(KEY_QUOTA_NOTIFICATION_SENT_TODAY, false)
            }
        }
    }

    fun wasQuotaNotificationSentToday(): Boolean {
        ensureToday()
        // The reset in ensureToday clears this flag, so it only ever holds for the current date.
        return prefs.getBoolean(KEY_QUOTA_NOTIFICATION_SENT_TODAY, false)
    }

    fun markQuotaNotificationSentToday() {
        ensureToday()
        prefs.edit { putBoolean(KEY_QUOTA_NOTIFICATION_SENT_TODAY, true) }
    }

    private fun recentDailyStats(): List<DailyStatistics> {
        val today = LocalDate.now().toString()
        val todayStats = DailyStatistics(
            date = today,
            blocked = prefs.getInt(KEY_BLOCKED_TODAY, 0),
            silenced = prefs.getInt(KEY_SILENCED_TODAY, 0),
            smsSent = prefs.getInt(KEY_SMS_SENT_TODAY, 0),
            emergencyBypasses = prefs.getInt(KEY_EMERGENCY_TODAY, 0),
            smsSuppressed = prefs.getInt(KEY_SMS_SUPPRESSED_TODAY, 0)
        )
        val history = parseHistory()
        // Today's live counters come first, so distinctBy keeps them over any stored row with the
        // same date. With 20 stored days, today plus the 13 newest stored days remain after take.
        return (listOf(todayStats) + history)
            .distinctBy { it.date }
            .sortedByDescending { it.date }
            .take(MAX_DAILY_HISTORY)
    }

    private fun persistDailyStats(date: String) {
        val current = DailyStatistics(
            date = date,
            blocked = prefs.getInt(KEY_BLOCKED_TODAY, 0),
            silenced = prefs.getInt(KEY_SILENCED_TODAY, 0),
            smsSent = prefs.getInt(KEY_SMS_SENT_TODAY, 0),
            emergencyBypasses = prefs.getInt(KEY_EMERGENCY_TODAY, 0),
            smsSuppressed = prefs.getInt(KEY_SMS_SUPPRESSED_TODAY, 0)
        )
        // Days with every counter at zero are not archived, so quiet days leave gaps rather than
        // zero rows.
        if (current.blocked == 0 &&
            current.silenced == 0 &&
            current.smsSent == 0 &&
            current.emergencyBypasses == 0 &&
            current.smsSuppressed == 0) return
        // The same merge as recentDailyStats applies here. The archived day replaces any stored
        // row for that date, and the result is capped at 14 rows.
        val updated = (listOf(current) + parseHistory())
            .distinctBy { it.date }
            .sortedByDescending { it.date }
            .take(MAX_DAILY_HISTORY)
        prefs.edit { putString(KEY_DAILY_HISTORY, encodeHistory(updated)) }
    }

    private fun parseHistory(): List<DailyStatistics> {
        val raw = prefs.getString(KEY_DAILY_HISTORY, null) ?: return emptyList()
        return raw.lines().mapNotNull { line ->
            val parts = line.split("|")
            // Lines without exactly six pipe-separated fields, such as a blank line, are dropped.
            // A non-numeric count becomes 0 instead of failing.
            if (parts.size != 6) return@mapNotNull null
            DailyStatistics(
                date = parts[0],
                blocked = parts[1].toIntOrNull() ?: 0,
                silenced = parts[2].toIntOrNull() ?: 0,
                smsSent = parts[3].toIntOrNull() ?: 0,
                emergencyBypasses = parts[4].toIntOrNull() ?: 0,
                smsSuppressed = parts[5].toIntOrNull() ?: 0
            )
        }
    }

    private fun encodeHistory(stats: List<DailyStatistics>): String {
        // Writes one line per day, with fields joined by a pipe in the order parseHistory expects:
        // date, blocked, silenced, SMS sent, emergency bypasses, then SMS suppressed.
        return stats.joinToString("\n") { day ->
            listOf(
                day.date,
                day.blocked.toString(),
                day.silenced.toString(),
                day.smsSent.toString(),
                day.emergencyBypasses.toString(),
                day.smsSuppressed.toString()
            ).joinToString("|")
        }
    }

    private fun inc(editor: SharedPreferences.Editor, key: String) {
        // Reads the committed value rather than the editor's pending one, so each key may be
        // incremented at most once per edit block.
        editor.putInt(key, prefs.getInt(key, 0) + 1)
    }

    companion object {
        private const val KEY_LAST_COUNTER_DATE = "stats_last_counter_date"
        private const val KEY_TOTAL_BLOCKED = "stats_total_blocked"
        private const val KEY_TOTAL_SILENCED = "stats_total_silenced"
        private const val KEY_TOTAL_SMS_SENT = "stats_total_sms_sent"
        private const val KEY_TOTAL_SMS_SUPPRESSED = "stats_total_sms_suppressed"
        private const val KEY_TOTAL_EMERGENCY = "stats_total_emergency"
        private const val KEY_BLOCKED_TODAY = "stats_blocked_today"
        private const val KEY_SILENCED_TODAY = "stats_silenced_today"
        private const val KEY_SMS_SENT_TODAY = "stats_sms_sent_today"
        private const val KEY_EMERGENCY_TODAY = "stats_emergency_today"
        private const val KEY_SMS_SUPPRESSED_TODAY = "stats_sms_suppressed_today"
        private const val KEY_QUOTA_NOTIFICATION_SENT_TODAY = "stats_quota_notification_sent_today"
        private const val KEY_TRIAL_BLOCKED = "stats_trial_blocked"
        private const val KEY_TRIAL_SMS_SENT = "stats_trial_sms_sent"
        private const val KEY_TRIAL_EMERGENCY = "stats_trial_emergency"
        private const val KEY_DAILY_HISTORY = "stats_daily_history"
        /**
         * Upper bound on rows kept in the stored history and in the list returned by snapshot.
         */
        private const val MAX_DAILY_HISTORY = 14
    }
}
