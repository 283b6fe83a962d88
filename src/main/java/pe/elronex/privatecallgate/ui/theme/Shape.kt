/*
 * Sets the Material corner radii for small, medium and large components, which Theme.kt passes to
 * MaterialTheme.
 */
package pe.elronex.privatecallgate.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes
import androidx.compose.ui.unit.dp

val AppShapes = Shapes(
    small = RoundedCornerShape(8.dp),
    medium = RoundedCornerShape(12.dp),
    large = RoundedCornerShape(20.dp),
)
