/*
 * Two constants, RANDOM and IMAGE; the enum itself carries no behaviour.
 */
package ru.ixreto.paleta.ui.palettes

enum class PaletteGenerateScreenMode {
    RANDOM,
    IMAGE,
}
