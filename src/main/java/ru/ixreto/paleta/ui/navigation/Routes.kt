package ru.ixreto.paleta.ui.navigation

/**
 * Builds the filled-in paths of routes that take an argument.
 */
object Routes {
    fun paletteEditor(paletteId: String) = "palette_editor/$paletteId"
}
