/*
 * Fixed opaque colour constants: four brand accents, then light and dark sets where each
 * background, surface and surface variant is paired with an "on" colour for content drawn over it,
 * plus an outline.
 */
package ru.ixreto.paleta.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Each value is packed ARGB as 0xAARRGGBB, so the leading FF gives full opacity.
 */
val BrandViolet = Color(0xFF6A11CB)
val BrandBlue = Color(0xFF2575FC)
val BrandCoral = Color(0xFFFF7E5F)
val BrandSuccess = Color(0xFF1FA463)

val LightBackground = Color(0xFFF5F7FA)
val LightOnBackground = Color(0xFF23283B)
val LightSurface = Color(0xFFFFFFFF)
val LightOnSurface = Color(0xFF23283B)
val LightSurfaceVariant = Color(0xFFF0F3FA)
val LightOnSurfaceVariant = Color(0xFF616A84)
val LightOutline = Color(0xFFD8DFEF)

/**
 * The dark set matches the light set name for name, with only the prefix changed.
 */
val DarkBackground = Color(0xFF0F1323)
val DarkOnBackground = Color(0xFFF4F6FF)
val DarkSurface = Color(0xFF151B30)
val DarkOnSurface = Color(0xFFF4F6FF)
val DarkSurfaceVariant = Color(0xFF202840)
val DarkOnSurfaceVariant = Color(0xFFB4BED8)
val DarkOutline = Color(0xFF39435F)
