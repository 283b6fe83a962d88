/*
 * Statistics tab: the lifetime totals, today's counters and a table of the recent days kept by
 * StatisticsRepository, newest first.
 */
package pe.elronex.privatecallgate.ui.statistics

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import pe.elronex.privatecallgate.R
import pe.elronex.privatecallgate.data.StatisticsSnapshot
import pe.elronex.privatecallgate.ui.components.GateCard
import pe.elronex.privatecallgate.ui.components.SectionLabel

/**
 * Renders only from the snapshot it is given and reads no repository itself. The history card
 * falls back to a single message when recentDailyStats is empty.
 */
@Composable
fun StatisticsScreen(stats: StatisticsSnapshot) {
    Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        SectionLabel(stringResource(R.string.totals_label))
        GateCard(Modifier.fillMaxWidth()) {
            // Each lifetime total is formatted into its own string resource, one line per total.
            Metric(stringResource(R.string.metric_blocked, stats.totalUnknownCallsBlocked))
            Metric(stringResource(R.string.metric_silenced, stats.totalUnknownCallsSilenced))
            Metric(stringResource(R.string.metric_sms_sent, stats.totalSmsSent))
            Metric(stringResource(R.string.metric_sms_suppressed, stats.totalSmsSuppressedByQuota))
            Metric(stringResource(R.string.metric_emergencies, stats.totalEmergencyBypasses))
        }

        SectionLabel(stringResource(R.string.today_label))
        GateCard(Modifier.fillMaxWidth()) {
            Metric(stringResource(R.string.counter_blocked, stats.blockedToday))
            Metric(stringResource(R.string.counter_silenced, stats.silencedToday))
        }

        SectionLabel(stringResource(R.string.history_label))
        GateCard(Modifier.fillMaxWidth()) {
            // With no days recorded, the header row is left out too, not only the data rows.
            if (stats.recentDailyStats.isEmpty()) {
                Text(stringResource(R.string.history_empty), style = MaterialTheme.typography.bodyMedium)
            } else {
                // The header goes through the same HistoryRow as the data, so its five labels line
                // up with the five values in each row below, in the same order.
                HistoryRow(
                    listOf(
                        stringResource(R.string.history_col_date),
                        stringResource(R.string.history_col_blocked),
                        stringResource(R.string.history_col_silenced),
                        stringResource(R.string.history_col_sms),
                        stringResource(R.string.history_col_emergencies),
                    ),
                    MaterialTheme.typography.labelMedium,
                )
                // Rows appear in the list's own order; this loop does no sorting. The date passes
                // through formatHistoryDate, and the four counts are shown as plain integers.
                stats.recentDailyStats.forEach { day ->
                    HistoryRow(
                        listOf(
                            formatHistoryDate(day.date),
                            day.blocked.toString(),
                            day.silenced.toString(),
                            day.smsSent.toString(),
                            day.emergencyBypasses.toString(),
                        ),
                        MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        }
    }
}

@Composable
private fun Metric(text: String) {
    Text(text, style = MaterialTheme.typography.bodyLarge)
}

/** The date column is twice as wide as each count column. */
@Composable
private fun HistoryRow(cells: List<String>, style: TextStyle) {
    // With five cells, the date column gets 2/6 of the width and each count 1/6. maxLines = 1
    // keeps every row a single line high.
    Row(Modifier.fillMaxWidth()) {
        cells.forEachIndexed { index, cell ->
            Text(cell, Modifier.weight(if (index == 0) 2f else 1f), style = style, maxLines = 1)
        }
    }
}
