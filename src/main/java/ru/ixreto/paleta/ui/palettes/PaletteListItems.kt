/*
 * Draws the pieces of the palette list: the empty-state card, the rows of palette cards and the
 * footer. A row lays its palettes side by side with equal weight and draws each palette's colours
 * as a strip of equal-width swatches. Its buttons mostly write into state owned by the list screen
 * rather than finishing the action themselves. Copy puts the hex codes on the clipboard and raises
 * a status message. Export asks the caller to build a file and then opens the save picker, and
 * delete only records the palette so the list screen can ask for confirmation.
 */
package ru.ixreto.paleta.ui.palettes

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import ru.ixreto.paleta.R
import ru.ixreto.paleta.core.palette.ColorTools
import ru.ixreto.paleta.core.palette.PaletteExportFormat
import ru.ixreto.paleta.domain.model.Palette
import ru.ixreto.paleta.domain.model.PaletteExportFile
import ru.ixreto.paleta.ui.components.PaletaCard
import ru.ixreto.paleta.ui.components.PaletaGhostButton
import ru.ixreto.paleta.ui.components.PaletaSectionTitle

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun PaletteEmptyState(
    onOpenRandomGenerator: () -> Unit,
    onOpenImageGenerator: () -> Unit,
    onCreateClick: () -> Unit,
) {
    // Shown in place of the list; each button only calls its callback.
    PaletaCard(modifier = Modifier.fillMaxWidth()) {
        PaletaSectionTitle(
            title = stringResource(R.string.empty_palettes),
            subtitle = stringResource(R.string.empty_palettes_subtitle),
        )
        // The three buttons wrap onto a new line on narrow widths.
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            PaletaGhostButton(text = stringResource(R.string.new_palette), onClick = onCreateClick)
            PaletaGhostButton(text = stringResource(R.string.generator_random_page), onClick = onOpenRandomGenerator)
            PaletaGhostButton(text = stringResource(R.string.generator_image_page), onClick = onOpenImageGenerator)
        }
    }
}

/** One row of the list: one palette card, or two side by side on wide windows. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun PaletteChunkRow(
    chunk: List<Palette>,
    isExpanded: Boolean,
    onEditClick: (Long) -> Unit,
    clipboard: ClipboardManager,
    statusMessage: MutableState<String?>,
    context: Context,
    statusMessageKey: MutableState<Int>,
    localError: MutableState<String?>,
    onExportPalette: (Palette, String, (PaletteExportFile) -> Unit, (String) -> Unit) -> Unit,
    exportFormat: PaletteExportFormat,
    createDocumentLauncher: ManagedActivityResultLauncher<String, Uri?>,
    pendingDelete: MutableState<Palette?>,
    pendingExport: MutableState<PaletteExportFile?>,
) {
    // Every card has weight 1, so two cards split the width evenly. A chunk of one, such as the
    // last of five palettes on a wide window, fills the row alone.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        chunk.forEach { palette ->
            PaletaCard(modifier = Modifier.weight(1f)) {
                Text(palette.name, style = MaterialTheme.typography.titleMedium)
                // The colour strip is 56 dp tall on expanded windows and 40 dp otherwise, and the
                // rounded clip shapes the end swatches.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(if (isExpanded) 56.dp else 40.dp)
                        .clip(RoundedCornerShape(12.dp)),
                ) {
                    // Each colour gets an equal share of the strip. A hex that hexToColorInt can't
                    // parse is drawn black, and a palette with no colours leaves the strip empty.
                    palette.colors.forEach { hex ->
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxHeight()
                                .background(Color(ColorTools.hexToColorInt(hex) ?: android.graphics.Color.BLACK)),
                        )
                    }
                }
                Text(
                    text = stringResource(R.string.palette_color_count, palette.colors.size),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // createdAt is ISO-8601; its date part is shown.
                Text(
                    text = stringResource(R.string.created_at, palette.createdAt.substringBefore('T')),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    PaletaGhostButton(
                        text = stringResource(R.string.edit),
                        onClick = { onEditClick(palette.id) },
                    )
                    // Copies the hex codes joined by a comma and a space, for example #FF0000,
                    // #00FF00, and bumps the status key so the same message shows again.
                    PaletaGhostButton(
                        text = stringResource(R.string.copy_action),
                        onClick = {
                            clipboard.setText(AnnotatedString(palette.colors.joinToString(", ")))
                            statusMessage.value = context.getString(R.string.copy_palette_success)
                            statusMessageKey.value += 1
                        },
                    )
                    // The file is built in the chosen format; the system then asks where to save it.
                    PaletaGhostButton(
                        text = stringResource(R.string.export_action),
                        onClick = {
                            onExportPalette(
                                palette,
                                exportFormat.ext,
                                { file ->
                                    pendingExport.value = file
                                    // pendingExport has to be set before the launch, because the
                                    // result callback in PaletteListScreen takes the bytes from
                                    // it; fileName is only the name suggested to the picker.
                                    createDocumentLauncher.launch(file.fileName)
                                },
                                { message -> localError.value = message },
                            )
                        },
                    )
                    // Only marks the palette: PaletteListScreen shows a confirmation dialog while
                    // this state is set, and deletes on confirm.
                    PaletaGhostButton(
                        text = stringResource(R.string.delete),
                        onClick = { pendingDelete.value = palette },
                        destructive = true,
                    )
                }
            }
        }
    }
}

@Composable
internal fun PaletteFooter() {
    // The app name is centred under the list, with 8 dp above and below.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = stringResource(R.string.app_name),
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
