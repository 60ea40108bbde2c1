/*
 * Wraps content in a Material 3 theme whose colour scheme is picked by a dark-mode flag. The two
 * schemes share the brand primary, secondary and tertiary colours and their white "on" colours.
 * They differ in the background, surface, variant and outline colours they set, and in the
 * defaults that lightColorScheme and darkColorScheme fill in for unset roles.
 */
package ru.ixreto.paleta.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * The light scheme has brand colours on light backgrounds; roles not named here keep Material's
 * light defaults.
 */
private val LightColors = lightColorScheme(
    primary = BrandViolet,
    onPrimary = Color.White,
    secondary = BrandBlue,
    onSecondary = Color.White,
    tertiary = BrandCoral,
    onTertiary = Color.White,
    background = LightBackground,
    onBackground = LightOnBackground,
    surface = LightSurface,
    onSurface = LightOnSurface,
    surfaceVariant = LightSurfaceVariant,
    onSurfaceVariant = LightOnSurfaceVariant,
    outline = LightOutline,
)

/**
 * The brand entries are the same as in the light scheme, so only neutral roles change with the
 * mode.
 */
private val DarkColors = darkColorScheme(
    primary = BrandViolet,
    onPrimary = Color.White,
    secondary = BrandBlue,
    onSecondary = Color.White,
    tertiary = BrandCoral,
    onTertiary = Color.White,
    background = DarkBackground,
    onBackground = DarkOnBackground,
    surface = DarkSurface,
    onSurface = DarkOnSurface,
    surfaceVariant = DarkSurfaceVariant,
    onSurfaceVariant = DarkOnSurfaceVariant,
    outline = DarkOutline,
)

/**
 * darkTheme defaults to the system setting read during composition, so callers pass it only to
 * force a mode; true selects DarkColors.
 */
@Composable
fun PaletaTheme(darkTheme: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = if (darkTheme) DarkColors else LightColors, content = content)
}
