/*
 * Renders a fixed, scrollable About page. It shows a centered brand block (shield icon, app name,
 * accent mark, version), then one card for authorship and one for the application ID. Most text
 * comes from string resources; the version name and the application ID come from BuildConfig.
 * The screen takes no parameters and keeps only its scroll position.
 */
package pe.elronex.privatecallgate.ui.about

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import pe.elronex.privatecallgate.BuildConfig
import pe.elronex.privatecallgate.R
import pe.elronex.privatecallgate.ui.components.AccentMark
import pe.elronex.privatecallgate.ui.components.GateCard
import pe.elronex.privatecallgate.ui.components.ProtectionState
import pe.elronex.privatecallgate.ui.components.SectionLabel
import pe.elronex.privatecallgate.ui.components.ShieldIcon

@Composable
fun AboutScreen() {
    // The outer column scrolls vertically so the cards stay reachable on short screens, and
    // spacedBy(12.dp) separates the brand block and each card.
    Column(
        modifier = Modifier.verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Brand block — shield + name + AccentMark + version.
        Column(
            modifier = Modifier.fillMaxWidth().padding(vertical = 20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The shield always shows the ACTIVE state because the screen receives no protection
            // state.
            ShieldIcon(state = ProtectionState.ACTIVE, size = 56.dp)
            // This spacer adds 4dp to the 8dp spacing on each side, so the shield sits 20dp (8 + 4
            // + 8) above the app name.
            Spacer(Modifier.height(4.dp))
            Text(
                text = stringResource(R.string.app_name),
                style = MaterialTheme.typography.headlineSmall,
            )
            AccentMark(24.dp)
            // about_version is a format string, and the version name fills its argument.
            Text(
                text = stringResource(R.string.about_version, BuildConfig.VERSION_NAME),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

        // Authorship.
        GateCard(modifier = Modifier.fillMaxWidth()) {
            // Each card repeats the same pattern: a SectionLabel heading, then its value text.
            SectionLabel(text = stringResource(R.string.about_author_label))
            Text(
                text = stringResource(R.string.author_name),
                style = MaterialTheme.typography.titleMedium,
            )
            Text(
                text = stringResource(R.string.copyright_notice),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

        // Application ID.
        GateCard(modifier = Modifier.fillMaxWidth()) {
            SectionLabel(text = stringResource(R.string.about_application_id_label))
            // The ID is the build's, not read from the installed package.
            Text(
                text = BuildConfig.APPLICATION_ID,
                style = MaterialTheme.typography.bodyMedium,
            )
        }

        // This 8dp spacer and the 12dp column spacing before it leave 20dp below the last card.
        Spacer(Modifier.height(8.dp))
    }
}
