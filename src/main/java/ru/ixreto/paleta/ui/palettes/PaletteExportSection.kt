/*
 * Two overloads of an export section that show a title, a horizontally scrolling row of format
 * chips and a full-width export button. All state lives in caller-owned MutableState objects. The
 * chips write selectedFormat. isBusy stays true while the view model exports. localError takes
 * failure messages, and localErrorKey is bumped alongside it. pendingExport is filled just before
 * the document-creation launcher opens with the file name. Each click follows the same order:
 * validate the colors with HexColors.normalize, set busy, call exportPalette, then store the
 * result and launch on success or record the error on failure.
 */
package ru.ixreto.paleta.ui.palettes

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.ixreto.paleta.R
import ru.ixreto.paleta.core.palette.HexColors
import ru.ixreto.paleta.core.palette.PaletteExportFormat
import ru.ixreto.paleta.domain.model.PaletteExportFile
import ru.ixreto.paleta.ui.components.ExportFormatLabel
import ru.ixreto.paleta.ui.components.HorizontalScrollIndicator
import ru.ixreto.paleta.ui.components.PaletaPrimaryButton
import ru.ixreto.paleta.ui.components.PaletaSectionTitle

/**
 * Takes the colors as a plain list, so each recomposition sees the current list. The button is
 * disabled while busy or when the list is empty, so the click handler only has to deal with
 * normalization failing.
 */
@Composable
internal fun ColumnScope.PaletteExportSection(
    parsedColors: List<String>,
    context: Context,
    paletteViewModel: PaletteViewModel,
    name: MutableState<String>,
    createDocumentLauncher: ManagedActivityResultLauncher<String, Uri?>,
    selectedFormat: MutableState<PaletteExportFormat>,
    isBusy: MutableState<Boolean>,
    localError: MutableState<String?>,
    localErrorKey: MutableState<Int>,
    pendingExport: MutableState<PaletteExportFile?>,
) {
    PaletaSectionTitle(
        title = stringResource(R.string.export_title),
        subtitle = stringResource(R.string.export_subtitle),
    )
    // This one scroll state is shared by the Row and HorizontalScrollIndicator, so the indicator
    // follows the chips' scroll position.
    val exportScrollState = rememberScrollState()
    Row(
        modifier = Modifier.horizontalScroll(exportScrollState),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Builds one chip per enum entry in declaration order. A chip shows as selected when it
        // equals selectedFormat.value, and clicking it writes that format there.
        PaletteExportFormat.entries.forEach { format ->
            FilterChip(
                selected = selectedFormat.value == format,
                onClick = { selectedFormat.value = format },
                label = { ExportFormatLabel(format) },
                shape = RoundedCornerShape(50),
                colors = FilterChipDefaults.filterChipColors(
                    selectedContainerColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.15f),
                    selectedLabelColor = MaterialTheme.colorScheme.primary,
                ),
            )
        }
    }
    HorizontalScrollIndicator(exportScrollState)
    PaletaPrimaryButton(
        text = stringResource(R.string.export_file),
        onClick = {
            val hexColors = HexColors.normalize(parsedColors)
            if (hexColors == null) {
                // A null from normalize is reported as an invalid-hex-count error, which is
                // resolved through the Context at click time.
                localError.value = context.getString(R.string.palette_invalid_hex_count)
                // The key changes on every failure, even when the message text is the same as the
                // last one.
                localErrorKey.value += 1
                // Leaves only the click lambda, so isBusy is never set and no export starts for
                // invalid colors.
                return@PaletaPrimaryButton
            }
            isBusy.value = true
            paletteViewModel.exportPalette(
                name = name.value.ifBlank { context.getString(R.string.palette_editor_title) },
                colors = hexColors,
                extension = selectedFormat.value.ext,
                onReady = { exportedFile ->
                    isBusy.value = false
                    pendingExport.value = exportedFile
                    createDocumentLauncher.launch(exportedFile.fileName)
                },
                onError = { message ->
                    isBusy.value = false
                    localError.value = message
                    localErrorKey.value += 1
                },
            )
        },
        modifier = Modifier.fillMaxWidth(),
        enabled = !isBusy.value && parsedColors.isNotEmpty(),
    )
}

/**
 * Reads the colors and name from MutableState at click time. The button is disabled only while
 * busy, so an empty palette is reported as an error here rather than blocked.
 */
@Composable
internal fun ColumnScope.PaletteExportSection(
    context: Context,
    paletteViewModel: PaletteViewModel,
    createDocumentLauncher: ManagedActivityResultLauncher<String, Uri?>,
    selectedFormat: MutableState<PaletteExportFormat>,
    isBusy: MutableState<Boolean>,
    paletteColors: MutableState<List<String>>,
    localError: MutableState<String?>,
    localErrorKey: MutableState<Int>,
    paletteName: MutableState<String>,
    pendingExport: MutableState<PaletteExportFile?>
) {
    // The same title and subtitle as the other overload, passed positionally.
    PaletaSectionTitle(
        stringResource(R.string.export_title),
        stringResource(R.string.export_subtitle)
    )
    // Shared with the indicator below, just as in the first overload.
    val exportScrollState = rememberScrollState()
    Row(
        Modifier.horizontalScroll(exportScrollState),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The same chip row as the first overload, one chip per PaletteExportFormat entry.
        PaletteExportFormat.entries.forEach { format ->
            FilterChip(
                selected = selectedFormat.value == format,
                onClick = { selectedFormat.value = format },
                label = { ExportFormatLabel(format) },
                shape = RoundedCornerShape(50),
                colors = FilterChipDefaults.filterChipColors(
                    selectedContainerColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.15f),
                    selectedLabelColor = MaterialTheme.colorScheme.primary
                )
            )
        }
    }
    // Shows the scroll position of the chip row above.
    HorizontalScrollIndicator(exportScrollState)
    PaletaPrimaryButton(
        text = stringResource(R.string.export_file),
        enabled = !isBusy.value,
        modifier = Modifier.fillMaxWidth(),
        onClick = remember(context, paletteViewModel, createDocumentLauncher) {
            {
                // Checked before normalization so that an empty palette gets its own "not
                // generated" message instead of the hex-count one.
                if (paletteColors.value.isEmpty()) {
                    localError.value = context.getString(R.string.palette_not_generated)
                    localErrorKey.value += 1
                } else {
                    // Null means the colors cannot be normalized, and the same hex-count error as
                    // in the first overload is shown.
                    val hexList = HexColors.normalize(paletteColors.value)
                    if (hexList == null) {
                        localError.value = context.getString(R.string.palette_invalid_hex_count)
                        localErrorKey.value += 1
                    } else {
                        // Set before the call and cleared in both callbacks, which keeps the
                        // button disabled for the whole export.
                        isBusy.value = true
                        // The name is passed unchanged. Unlike the first overload, a blank name
                        // gets no fallback title here. On success pendingExport is set before the
                        // launcher opens, so it already holds the file when the picker returns.
                        paletteViewModel.exportPalette(
                            name = paletteName.value,
                            colors = hexList,
                            extension = selectedFormat.value.ext,
                            onReady = {
                                isBusy.value = false
                                pendingExport.value = it
                                createDocumentLauncher.launch(it.fileName)
                            },
                            onError = {
                                isBusy.value = false
                                localError.value = it
                                localErrorKey.value += 1
                            }
                        )
                    }
                }
            }
        }
    )
}
