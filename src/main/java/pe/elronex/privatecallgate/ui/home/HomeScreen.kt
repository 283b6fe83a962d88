/*
 * Home tab: the protection status with its shield, the permission rows, the plan, today's
 * counters, the SMS quota, the emergency window and the current mode. Every value comes in from
 * the shell; the buttons only hand their action back to it.
 */
package pe.elronex.privatecallgate.ui.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import pe.elronex.privatecallgate.R
import pe.elronex.privatecallgate.config.AppConfig
import pe.elronex.privatecallgate.data.AppSettings
import pe.elronex.privatecallgate.data.CallBehavior
import pe.elronex.privatecallgate.data.Entitlement
import pe.elronex.privatecallgate.data.StatisticsSnapshot
import pe.elronex.privatecallgate.ui.components.GateCard
import pe.elronex.privatecallgate.ui.components.ProtectionState
import pe.elronex.privatecallgate.ui.components.SectionLabel
import pe.elronex.privatecallgate.ui.components.ShieldIcon

/**
 * Renders entirely from its parameters and holds no state of its own. Every button only calls the
 * matching lambda, so a new role, permission, plan or setting shows only once the caller
 * recomposes it with new values.
 */
@Composable
fun HomeScreen(
    roleActive: Boolean,
    smsPermissionGranted: Boolean,
    notificationPermissionGranted: Boolean,
    entitlement: Entitlement,
    settings: AppSettings,
    statistics: StatisticsSnapshot,
    onEnableScreening: () -> Unit,
    onEnableSmsReply: () -> Unit,
    onEnableNotifications: () -> Unit,
) {
    // Protection switched off wins; with it on, screening needs the call-screening role.
    val state = when {
        !settings.protectionEnabled -> ProtectionState.INACTIVE
        // With protection on and the role not held, the state is MISSING_PERMISSION even when SMS
        // and notification permissions are both granted. Those two permissions never change the
        // state.
        !roleActive -> ProtectionState.MISSING_PERMISSION
        else -> ProtectionState.ACTIVE
    }
    // Exhaustive over the three states, so adding a ProtectionState value stops this when from
    // compiling until it gets a title and a body.
    val (title, body) = when (state) {
        ProtectionState.ACTIVE -> R.string.status_active_title to R.string.status_active_body
        ProtectionState.INACTIVE -> R.string.status_inactive_title to R.string.status_inactive_body
        ProtectionState.MISSING_PERMISSION -> R.string.status_missing_title to R.string.status_missing_body
    }
    Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        GateCard(Modifier.fillMaxWidth()) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                ShieldIcon(state = state, size = 40.dp)
                Text(stringResource(title), style = MaterialTheme.typography.titleMedium)
            }
            Text(
                stringResource(body),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // The button that asks for the role appears only in MISSING_PERMISSION. With
            // protection off, the card offers no action; the switch that turns it back on is in
            // SettingsScreen.
            if (state == ProtectionState.MISSING_PERMISSION) {
                Button(onClick = onEnableScreening, content = ComposableSingletonsHomeScreen.missingActionContent)
            }
            // Each entitlement maps to its own plan string. Like the status mapping, this when is
            // exhaustive over TRIAL, FREE and PRO.
            Text(
                stringResource(
                    when (entitlement) {
                        Entitlement.TRIAL -> R.string.plan_trial
                        Entitlement.FREE -> R.string.plan_free
                        Entitlement.PRO -> R.string.plan_pro
                    },
                ),
                style = MaterialTheme.typography.labelLarge,
            )
        }

        SectionLabel(stringResource(R.string.permissions_label))
        GateCard(Modifier.fillMaxWidth()) {
            // Each row gets its own callback, so the SMS and notification requests go to separate
            // actions in the caller.
            PermissionRow(stringResource(R.string.permission_sms), smsPermissionGranted, onEnableSmsReply)
            PermissionRow(stringResource(R.string.permission_notifications), notificationPermissionGranted, onEnableNotifications)
        }

        SectionLabel(stringResource(R.string.today_label))
        GateCard(Modifier.fillMaxWidth()) {
            // The counters come straight from the snapshot; this screen does no counting and shows
            // whatever the caller last read.
            Text(stringResource(R.string.counter_blocked, statistics.blockedToday), style = MaterialTheme.typography.bodyLarge)
            Text(stringResource(R.string.counter_silenced, statistics.silencedToday), style = MaterialTheme.typography.bodyLarge)
        }

        SectionLabel(stringResource(R.string.sms_label))
        GateCard(Modifier.fillMaxWidth()) {
            // Only FREE shows a quota; TRIAL and PRO both fall through to the unlimited text. For
            // example, with smsSentToday at 3, the quota string gets 3 and
            // AppConfig.FREE_DAILY_SMS_LIMIT as its two arguments.
            if (entitlement == Entitlement.FREE) {
                Text(
                    stringResource(R.string.sms_quota, statistics.smsSentToday, AppConfig.FREE_DAILY_SMS_LIMIT),
                    style = MaterialTheme.typography.bodyLarge,
                )
                Text(
                    stringResource(R.string.sms_quota_note, AppConfig.FREE_DAILY_SMS_LIMIT),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            } else {
                Text(stringResource(R.string.sms_unlimited), style = MaterialTheme.typography.bodyLarge)
            }
            // The chip's onClick is empty, so it only informs. Minutes come from integer division
            // by 60 000: a window of 300 000 ms shows as 5, and 90 000 ms would show as 1, since
            // the remainder is dropped.
            if (settings.emergencyBypassEnabled) {
                AssistChip(
                    onClick = {},
                    label = { Text(stringResource(R.string.emergency_chip, (settings.emergencyWindowMs / 60_000L).toInt())) },
                    leadingIcon = { Image(painterResource(R.drawable.ic_clock), contentDescription = null, modifier = Modifier.size(18.dp)) },
                )
            }
        }

        SectionLabel(stringResource(R.string.mode_label))
        GateCard(Modifier.fillMaxWidth()) {
            // Any behaviour other than SILENCE is shown as reject, in both the title and the body.
            val silence = settings.callBehavior == CallBehavior.SILENCE
            Text(stringResource(if (silence) R.string.mode_silence else R.string.mode_reject), style = MaterialTheme.typography.titleMedium)
            Text(
                stringResource(
                    when {
                        silence -> R.string.mode_silence_body
                        // smsEnabled matters only in reject mode. In silence mode the silence body
                        // is shown whatever the SMS switch says.
                        settings.smsEnabled -> R.string.mode_reject_body
                        else -> R.string.mode_reject_no_sms_body
                    },
                ),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * The text column takes weight 1f, which pushes the Allow button to the row's end. The button is
 * left out entirely once the permission is granted.
 */
@Composable
private fun PermissionRow(label: String, granted: Boolean, onAllow: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(label, style = MaterialTheme.typography.bodyLarge)
            // Granted is drawn in the primary colour and pending in the tertiary colour, so an
            // outstanding permission stands apart.
            Text(
                stringResource(if (granted) R.string.permission_granted else R.string.permission_pending),
                style = MaterialTheme.typography.bodySmall,
                color = if (granted) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.tertiary,
            )
        }
        if (!granted) TextButton(onClick = onAllow, content = ComposableSingletonsHomeScreen.allowContent)
    }
}
