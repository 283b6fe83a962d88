/*
 * Building blocks shared by the tabs: the card that groups a section, the small section heading,
 * the shield that shows the protection state, and the short accent bar under a title.
 */
package pe.elronex.privatecallgate.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import pe.elronex.privatecallgate.R

/**
 * Wraps a section in a large-shaped card on the surfaceContainer colour. The content lambda runs
 * in ColumnScope, so callers can use Column modifiers such as weight on its children.
 */
@Composable
fun GateCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    Card(
        modifier = modifier,
        shape = MaterialTheme.shapes.large,
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainer),
    ) {
        // The 16 dp inner padding and 8 dp gap apply to every child the caller passes, so screens
        // add no spacing of their own between the rows of a card.
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp), content = content)
    }
}

/**
 * Section heading in the primary colour. The caller's modifier is kept, and 4 dp of vertical
 * padding is added after it.
 */
@Composable
fun SectionLabel(text: String, modifier: Modifier = Modifier) {
    Text(
        text = text,
        modifier = modifier.padding(vertical = 4.dp),
        style = MaterialTheme.typography.labelLarge,
        color = MaterialTheme.colorScheme.primary,
    )
}

/** Filled shield when active; the red outline otherwise, greyed when protection is off. */
@Composable
fun ShieldIcon(state: ProtectionState, size: Dp) {
    // Only ACTIVE gets the filled drawable. INACTIVE and MISSING_PERMISSION both use the outline
    // and differ only through the tint below.
    Image(
        painter = painterResource(if (state == ProtectionState.ACTIVE) R.drawable.ic_shield else R.drawable.ic_shield_outline),
        contentDescription = stringResource(R.string.status_switch_description),
        modifier = Modifier.size(size),
        colorFilter = when (state) {
            // A null filter leaves the drawable in its own colours, for ACTIVE and for
            // MISSING_PERMISSION. Only INACTIVE is recoloured, with the secondary colour.
            ProtectionState.INACTIVE -> ColorFilter.tint(MaterialTheme.colorScheme.secondary)
            else -> null
        },
    )
}

/**
 * A bar 4 dp tall at the given width, filled with the primary colour and shaped by the theme's
 * small shape.
 */
@Composable
fun AccentMark(size: Dp) {
    Box(Modifier.size(width = size, height = 4.dp).background(MaterialTheme.colorScheme.primary, MaterialTheme.shapes.small))
}
