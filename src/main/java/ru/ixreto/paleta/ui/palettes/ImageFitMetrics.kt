/*
 * Holds a rectangle as float left and top offsets plus width and height.
 */
package ru.ixreto.paleta.ui.palettes

internal data class ImageFitMetrics(
    val left: Float,
    val top: Float,
    val width: Float,
    val height: Float,
)
