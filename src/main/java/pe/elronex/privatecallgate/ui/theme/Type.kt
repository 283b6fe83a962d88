/*
 * Derives the app typography from the Material 3 defaults, overriding weight, size and line height
 * for seven text roles. All other styles stay at the library default. The digit-heavy styles turn
 * on tabular figures, so changing numbers keep a constant width and do not shift the layout.
 */
package pe.elronex.privatecallgate.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** OpenType `tnum`: tabular (fixed-width) digits. */
private const val TABULAR_FIGURES = "tnum"

/**
 * Calling copy on each default style keeps its font family and other attributes, and changes only
 * the named parameters.
 */
private val base = Typography()

/**
 * Only displaySmall, titleMedium and the two body styles set tnum. The headline and label styles
 * keep the font's default digit widths.
 */
val AppTypography = base.copy(
    displaySmall = base.displaySmall.copy(
        fontWeight = FontWeight.Medium,
        fontSize = 36.sp,
        lineHeight = 44.sp,
        fontFeatureSettings = TABULAR_FIGURES,
    ),
    headlineSmall = base.headlineSmall.copy(
        fontWeight = FontWeight.Medium,
        fontSize = 24.sp,
        lineHeight = 32.sp,
    ),
    titleMedium = base.titleMedium.copy(
        fontWeight = FontWeight.Medium,
        fontSize = 16.sp,
        lineHeight = 24.sp,
        letterSpacing = 0.1.sp,
        fontFeatureSettings = TABULAR_FIGURES,
    ),
    bodyLarge = base.bodyLarge.copy(
        fontWeight = FontWeight.Normal,
        fontSize = 16.sp,
        lineHeight = 24.sp,
        fontFeatureSettings = TABULAR_FIGURES,
    ),
    bodyMedium = base.bodyMedium.copy(
        fontWeight = FontWeight.Normal,
        fontSize = 14.sp,
        lineHeight = 20.sp,
        fontFeatureSettings = TABULAR_FIGURES,
    ),
    labelLarge = base.labelLarge.copy(
        fontWeight = FontWeight.Medium,
        fontSize = 14.sp,
        lineHeight = 20.sp,
    ),
    labelSmall = base.labelSmall.copy(
        fontWeight = FontWeight.Medium,
        fontSize = 11.sp,
        lineHeight = 16.sp,
        letterSpacing = 0.8.sp,
    ),
)
