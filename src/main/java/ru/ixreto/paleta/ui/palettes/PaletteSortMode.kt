/*
 * Six sort choices as ascending and descending pairs; the enum holds no ordering logic.
 */
package ru.ixreto.paleta.ui.palettes

internal enum class PaletteSortMode {
    NEWEST,
    OLDEST,
    NAME_ASC,
    NAME_DESC,
    COLORS_ASC,
    COLORS_DESC,
}
