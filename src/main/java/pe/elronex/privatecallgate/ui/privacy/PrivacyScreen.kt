/*
 * Lays out the Privacy tab as a scrollable column: a label and card of privacy points, then a
 * label and card of permissions, with card bodies taken from the shared singletons.
 */
package pe.elronex.privatecallgate.ui.privacy

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import pe.elronex.privatecallgate.R
import pe.elronex.privatecallgate.ui.components.GateCard
import pe.elronex.privatecallgate.ui.components.SectionLabel

/**
 * Tab "Privacy": muestra los puntos de privacidad y los permisos que pide la app.
 */
@Composable
fun PrivacyScreen() {
    // verticalScroll lets content grow past the screen height, and spacedBy puts 12dp between each
    // pair of children.
    Column(
        modifier = Modifier.verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        SectionLabel(stringResource(R.string.tab_privacy))

        GateCard(modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsPrivacyScreen.privacyPointsContent)

        // This 8dp top padding adds to the 12dp spacing, giving 20dp above the second section.
        SectionLabel(stringResource(R.string.permissions_label), modifier = Modifier.padding(top = 8.dp))

        GateCard(modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsPrivacyScreen.permissionsContent)

        // With the 12dp gap before it, this spacer leaves 20dp below the last card.
        Spacer(Modifier.height(8.dp))
    }
}
