/*
 * Builds the app-wide Material 3 theme from the Color.kt palette, AppShapes and AppTypography.
 * PrivateCallGateTheme picks a color scheme on each composition, either the fixed dark scheme or a
 * wallpaper-derived one, and wraps the caller's content in MaterialTheme so every descendant reads
 * the same values.
 */
package pe.elronex.privatecallgate.ui.theme

import android.os.Build
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

/**
 * Several roles share one value: the secondary containers reuse the primary container pair, the
 * error containers reuse the tertiary ones, and surfaceContainerHighest equals
 * surfaceContainerHigh. Changing one palette entry changes every role it fills.
 */
private val gateColorScheme = darkColorScheme(
    primary = Primary,
    onPrimary = OnPrimary,
    primaryContainer = PrimaryContainer,
    onPrimaryContainer = OnPrimaryContainer,
    secondary = Secondary,
    onSecondary = OnSecondary,
    secondaryContainer = PrimaryContainer,
    onSecondaryContainer = OnPrimaryContainer,
    tertiary = Tertiary,
    onTertiary = OnTertiary,
    tertiaryContainer = TertiaryContainer,
    onTertiaryContainer = OnTertiaryContainer,
    background = Background,
    onBackground = OnSurface,
    surface = Surface,
    onSurface = OnSurface,
    surfaceVariant = SurfaceContainerHigh,
    onSurfaceVariant = OnSurfaceVariant,
    surfaceTint = Primary,
    error = Error,
    onError = OnTertiary,
    errorContainer = TertiaryContainer,
    onErrorContainer = OnTertiaryContainer,
    outline = Outline,
    outlineVariant = OutlineVariant,
    surfaceBright = SurfaceContainerHigh,
    surfaceContainer = SurfaceContainer,
    surfaceContainerHigh = SurfaceContainerHigh,
    surfaceContainerHighest = SurfaceContainerHigh,
    surfaceContainerLow = SurfaceContainerLow,
    surfaceContainerLowest = Background,
    surfaceDim = Background,
)

/**
 * With the default darkTheme = false, the result is still the dark gateColorScheme, because no
 * light scheme is defined here.
 */
@Composable
fun PrivateCallGateTheme(darkTheme: Boolean = false, content: @Composable () -> Unit) {
    // Dynamic (wallpaper-derived) color is used only when requested on Android 12+;
    // otherwise the fixed dark palette applies.
    val colorScheme = if (darkTheme && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        // This reads LocalContext.current, so the dynamic branch depends on the composition's
        // Android context.
        dynamicDarkColorScheme(LocalContext.current)
    } else {
        gateColorScheme
    }

    MaterialTheme(
        colorScheme = colorScheme,
        shapes = AppShapes,
        typography = AppTypography,
        content = content,
    )
}
