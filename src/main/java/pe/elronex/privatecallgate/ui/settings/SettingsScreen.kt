/*
 * Settings tab. Each control hands a changed copy of the settings to onSettingsChanged, which
 * stores it; the screening service reads the stored settings on the next call. Under FREE the
 * fixed message and window are shown in place of their editors. The Pro licence card closes the
 * tab.
 */
package pe.elronex.privatecallgate.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import pe.elronex.privatecallgate.R
import pe.elronex.privatecallgate.data.AppSettings
import pe.elronex.privatecallgate.data.CallBehavior
import pe.elronex.privatecallgate.data.Entitlement
import pe.elronex.privatecallgate.ui.components.GateCard
import pe.elronex.privatecallgate.ui.components.SectionLabel

/**
 * Each choice is stored as minutes × 60 000 ms, so 5 becomes 300 000. A stored window that matches
 * none of these values leaves every chip unselected.
 */
private val WINDOW_MINUTES = listOf(1, 2, 5, 10)

/**
 * Holds no state. Each control builds a copy of settings with one field changed and passes it to
 * onSettingsChanged, so a change shows only once the caller passes the new settings back in. The
 * updates switch and licence activation use their own callbacks, not AppSettings.
 */
@Composable
fun SettingsScreen(
    entitlement: Entitlement,
    settings: AppSettings,
    requestCode: String,
    onSettingsChanged: (AppSettings) -> Unit,
    onEnableNotifications: () -> Unit,
    updatesEnabled: Boolean,
    onUpdatesEnabledChanged: (Boolean) -> Unit,
    onActivateLicense: (String) -> Boolean,
) {
    // Only FREE locks the message and the window; TRIAL and PRO both get the editors.
    val free = entitlement == Entitlement.FREE
    Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        SectionLabel(stringResource(R.string.settings_protection_label))
        GateCard(Modifier.fillMaxWidth()) {
            // The body line follows the current value, so it reads on or off before the switch is
            // touched.
            ToggleRow(
                stringResource(R.string.settings_protection_toggle),
                stringResource(if (settings.protectionEnabled) R.string.settings_protection_on else R.string.settings_protection_off),
                settings.protectionEnabled,
            ) { onSettingsChanged(settings.copy(protectionEnabled = it)) }
        }

        SectionLabel(stringResource(R.string.mode_label))
        GateCard(Modifier.fillMaxWidth()) {
            // Selecting the mode that is already chosen still calls onSettingsChanged, with a copy
            // equal to the current settings.
            ModeRow(stringResource(R.string.mode_reject), stringResource(R.string.mode_reject_body), settings.callBehavior == CallBehavior.REJECT) {
                onSettingsChanged(settings.copy(callBehavior = CallBehavior.REJECT))
            }
            ModeRow(stringResource(R.string.mode_silence), stringResource(R.string.mode_silence_body), settings.callBehavior == CallBehavior.SILENCE) {
                onSettingsChanged(settings.copy(callBehavior = CallBehavior.SILENCE))
            }
        }

        SectionLabel(stringResource(R.string.settings_sms_label))
        GateCard(Modifier.fillMaxWidth()) {
            ToggleRow(stringResource(R.string.settings_sms_toggle), null, settings.smsEnabled) {
                onSettingsChanged(settings.copy(smsEnabled = it))
            }
            // Under FREE the stored message is shown read-only and nothing here writes it. A
            // message saved earlier therefore stays stored while the plan is FREE.
            if (free) {
                Hint(stringResource(R.string.settings_sms_message_free))
                Text(settings.smsMessage, style = MaterialTheme.typography.bodyMedium)
            } else {
                // Every keystroke sends a new copy to onSettingsChanged. The field shows
                // settings.smsMessage, so typed text appears only once the caller feeds the saved
                // settings back.
                OutlinedTextField(
                    value = settings.smsMessage,
                    onValueChange = { onSettingsChanged(settings.copy(smsMessage = it)) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.settings_sms_message)) },
                    minLines = 2,
                )
            }
        }

        SectionLabel(stringResource(R.string.settings_emergency_label))
        GateCard(Modifier.fillMaxWidth()) {
            ToggleRow(stringResource(R.string.settings_emergency_toggle), null, settings.emergencyBypassEnabled) {
                onSettingsChanged(settings.copy(emergencyBypassEnabled = it))
            }
            // The bypass switch stays usable under FREE; only the choice of window is replaced by
            // a hint.
            if (free) {
                Hint(stringResource(R.string.settings_emergency_free))
            } else {
                Hint(stringResource(R.string.settings_emergency_window))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // minutes * 60_000L is a Long, so both the selection check and the stored
                    // value compare Long with Long.
                    WINDOW_MINUTES.forEach { minutes ->
                        FilterChip(
                            selected = settings.emergencyWindowMs == minutes * 60_000L,
                            onClick = { onSettingsChanged(settings.copy(emergencyWindowMs = minutes * 60_000L)) },
                            label = { Text(stringResource(R.string.minutes_option, minutes)) },
                        )
                    }
                }
            }
            // Switching notifications on also asks for the permission where it is still missing.
            ToggleRow(stringResource(R.string.settings_notifications_toggle), null, settings.notificationsEnabled) {
                // The setting is saved first, and the permission is requested only when switching
                // on. Switching off saves false and requests nothing.
                onSettingsChanged(settings.copy(notificationsEnabled = it))
                if (it) onEnableNotifications()
            }
        }

        SectionLabel(stringResource(R.string.settings_updates_label))
        // The updates flag comes in as its own parameter and is changed through its own callback,
        // apart from the AppSettings copy.
        GateCard(Modifier.fillMaxWidth()) {
            ToggleRow(
                stringResource(R.string.settings_updates_toggle),
                stringResource(if (updatesEnabled) R.string.settings_updates_on else R.string.settings_updates_off),
                updatesEnabled,
                onUpdatesEnabledChanged,
            )
        }

        // The card gets the entitlement, the request code and the activation callback unchanged,
        // and it is the last item of the tab.
        ProLicenseCard(entitlement = entitlement, requestCode = requestCode, onActivate = onActivateLicense)
    }
}

/**
 * A null body leaves only the label. The callback goes to the Switch alone, so tapping the label
 * does not toggle anything.
 */
@Composable
private fun ToggleRow(label: String, body: String?, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(label, style = MaterialTheme.typography.bodyLarge)
            if (body != null) Hint(body)
        }
        Switch(checked = checked, onCheckedChange = onChange)
    }
}

/**
 * Both the selectable row and the radio button call onSelect, so a tap anywhere on the row picks
 * the mode.
 */
@Composable
private fun ModeRow(title: String, body: String, selected: Boolean, onSelect: () -> Unit) {
    Row(Modifier.fillMaxWidth().selectable(selected, onClick = onSelect), verticalAlignment = Alignment.CenterVertically) {
        RadioButton(selected = selected, onClick = onSelect)
        Column {
            Text(title, style = MaterialTheme.typography.bodyLarge)
            Hint(body)
        }
    }
}

/**
 * Small text in onSurfaceVariant, used for every explanation under a control on this tab.
 */
@Composable
private fun Hint(text: String) {
    Text(text, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
}
