/*
 * Supplies the two static ColumnScope bodies that PrivacyScreen hands to GateCard, with all text
 * read from resources at composition time.
 */
package pe.elronex.privatecallgate.ui.privacy

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import pe.elronex.privatecallgate.R

/**
 * Bloques de contenido estáticos de [PrivacyScreen]. [privacyPointsContent] pinta
 * los puntos de `R.array.privacy_points` separados por divisores;
 * [permissionsContent] describe los permisos de la app.
 */
object ComposableSingletonsPrivacyScreen {

    /**
     * A divider is drawn only before items after the first, so n points yield n-1 dividers; for
     * example, three points give text, divider, text, divider, text, and an empty array draws
     * nothing.
     */
    val privacyPointsContent: @Composable (ColumnScope.() -> Unit) = {
        val points = stringArrayResource(R.array.privacy_points)
        points.forEachIndexed { index, point ->
            if (index > 0) HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
            Text(
                text = point,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
    }

    /**
     * Two stacked paragraphs, where the second uses onSurfaceVariant so it reads as secondary to
     * the first.
     */
    val permissionsContent: @Composable (ColumnScope.() -> Unit) = {
        Text(
            text = stringResource(R.string.privacy_permissions_requested),
            style = MaterialTheme.typography.bodyMedium,
        )
        Text(
            text = stringResource(R.string.privacy_permissions_not_declared),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
