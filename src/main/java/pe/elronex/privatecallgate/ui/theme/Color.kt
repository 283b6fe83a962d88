/*
 * Holds the fixed palette that Theme.kt maps into its dark Material scheme: navy surfaces that
 * step lighter from Background up to SurfaceContainerHigh, a blue primary and a red tertiary.
 */
package pe.elronex.privatecallgate.ui.theme

import androidx.compose.ui.graphics.Color

val Background = Color(0xFF0A0F1C)
val Surface = Color(0xFF0F1626)
val SurfaceContainerLow = Color(0xFF121B2E)
val SurfaceContainer = Color(0xFF16213A)
val SurfaceContainerHigh = Color(0xFF1B2846)

val Primary = Color(0xFF4C8DFF)
val OnPrimary = Color(0xFF04142E)
val PrimaryContainer = Color(0xFF123063)
val OnPrimaryContainer = Color(0xFFD7E4FF)

val Secondary = Color(0xFF8EA4C8)
val OnSecondary = Color(0xFF0B1A33)

/**
 * The tertiary shades also fill the error roles (onError and the error container pair), so editing
 * them restyles errors too.
 */
val Tertiary = Color(0xFFE0454E)
val OnTertiary = Color(0xFF2B0609)
val TertiaryContainer = Color(0xFF3A1216)
val OnTertiaryContainer = Color(0xFFFFD9DB)

val Error = Color(0xFFFF6B6B)
val OnSurface = Color(0xFFE6ECF5)
val OnSurfaceVariant = Color(0xFF97A6BF)
val Outline = Color(0xFF2C3B5C)
val OutlineVariant = Color(0xFF1F2B45)
