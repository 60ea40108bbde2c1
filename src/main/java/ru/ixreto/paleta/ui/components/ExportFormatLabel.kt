/*
 * Shows a palette export format as plain, unstyled text of its name property.
 */
package ru.ixreto.paleta.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ru.ixreto.paleta.core.palette.PaletteExportFormat

@Composable
fun ExportFormatLabel(format: PaletteExportFormat) {
    Text(format.name)
}
