/*
 * Renders the palette source card, which has a name field, a colour count picker and the action
 * buttons, by reading and writing state handles supplied by the caller. Every edit goes through
 * those MutableState objects, so changes recompose whatever else reads them. In random mode the
 * card generates colours itself and can offer harmonies for the selected colour. In image mode it
 * launches an image picker and, once a bitmap exists, can recalculate the palette from it.
 * Finished colour lists go through applyPalette, and image recalculation goes through
 * recalculateFromCurrentImage.
 */
package ru.ixreto.paleta.ui.palettes

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import ru.ixreto.paleta.R
import ru.ixreto.paleta.core.palette.RandomPaletteGenerator
import ru.ixreto.paleta.core.storage.LastImageStorage
import ru.ixreto.paleta.ui.components.ColorCountDropdown
import ru.ixreto.paleta.ui.components.ColorHarmonySection
import ru.ixreto.paleta.ui.components.PaletaGhostButton
import ru.ixreto.paleta.ui.components.PaletaPrimaryButton
import ru.ixreto.paleta.ui.components.PaletaSectionTitle
import ru.ixreto.paleta.ui.components.paletaTextFieldColors

/**
 * Only hasPalette, selectedHex, mode and the service objects are plain values fixed at
 * construction, so the caller must build a new instance to reflect changes in them. Every other
 * parameter is a shared MutableState that this card reads and writes.
 */
class PaletteCardContent(
    private val mode: PaletteGenerateScreenMode,
    private val hasPalette: Boolean,
    private val selectedHex: String,
    private val context: Context,
    private val paletteName: MutableState<String>,
    private val localError: MutableState<String?>,
    private val colorCount: MutableState<Int>,
    private val pickImageLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val scope: CoroutineScope,
    private val lastImageStorage: LastImageStorage,
    private val paletteViewModel: PaletteViewModel,
    private val isBusy: MutableState<Boolean>,
    private val imageBitmap: MutableState<Bitmap?>,
    private val markerPositions: MutableState<List<Offset>>,
    private val localErrorKey: MutableState<Int>,
    private val paletteColors: MutableState<List<String>>,
    private val selectedColorIndex: MutableState<Int>,
    private val statusMessage: MutableState<String?>,
    private val statusMessageKey: MutableState<Int>,
    private val loupeTouchPosition: MutableState<Offset?>,
    private val loupeSample: MutableState<SampledPoint?>,
) {
    /**
     * Declared on ColumnScope, so it must be called inside a Column, and its children stack
     * vertically in the caller's column.
     */
    @Composable
    fun ColumnScope.PaletteCard() {
        PaletaSectionTitle(
            title = stringResource(R.string.source_title),
            subtitle = if (mode == PaletteGenerateScreenMode.RANDOM) {
                stringResource(R.string.source_random_subtitle)
            } else {
                stringResource(R.string.source_image_subtitle)
            },
        )

        // Typing a new name clears any pending local error, so a stale validation message
        // disappears as soon as the user edits.
        OutlinedTextField(
            value = paletteName.value,
            onValueChange = {
                paletteName.value = it
                localError.value = null
            },
            label = { Text(stringResource(R.string.palette_name_hint)) },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            shape = RoundedCornerShape(14.dp),
            colors = paletaTextFieldColors(),
        )
        // A null selection from the dropdown is ignored, so colorCount keeps its last valid value.
        ColorCountDropdown(
            label = stringResource(R.string.color_count_hint),
            value = colorCount.value,
            onValueChange = {
                if (it != null) {
                    colorCount.value = it
                    // Changing the count also clears the local error, just as editing the name
                    // does.
                    localError.value = null
                }
            },
            modifier = Modifier.fillMaxWidth(),
        )

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The mode decides which primary action appears, and the whole row is disabled through
            // isBusy so that no new request starts while another is running.
            if (mode == PaletteGenerateScreenMode.RANDOM) {
                // The image and markers are cleared before generating, so no image-based state is
                // left beside a random palette. The requested count is passed through paletteSize
                // before generation.
                PaletaPrimaryButton(
                    text = stringResource(R.string.generate_random),
                    onClick = {
                        imageBitmap.value = null
                        markerPositions.value = emptyList()
                        val colors = RandomPaletteGenerator.generate(colorCount.value.paletteSize())
                        applyPalette(
                            colors,
                            context.getString(R.string.random_palette_generated),
                            context,
                            localError,
                            localErrorKey,
                            paletteColors,
                            selectedColorIndex,
                            markerPositions,
                            statusMessage,
                            statusMessageKey,
                        )
                    },
                    enabled = !isBusy.value,
                    modifier = Modifier.fillMaxWidth(),
                )
            } else {
                PaletaPrimaryButton(
                    text = stringResource(R.string.pick_image),
                    onClick = { pickImageLauncher.launch("image/*") },
                    enabled = !isBusy.value,
                    // Shares the row with the recalculate button once an image is loaded
                    modifier = if (imageBitmap.value != null) {
                        Modifier.weight(1f)
                    } else {
                        Modifier.fillMaxWidth()
                    },
                )
                // Recalculation needs a loaded bitmap, so this button exists only after an image
                // is set. With both buttons at weight 1f they split the row evenly.
                if (imageBitmap.value != null) {
                    PaletaGhostButton(
                        text = stringResource(R.string.recalculate),
                        onClick = {
                            recalculateFromCurrentImage(
                                scope = scope,
                                imageBitmap = imageBitmap,
                                lastImageStorage = lastImageStorage,
                                context = context,
                                paletteViewModel = paletteViewModel,
                                isBusy = isBusy,
                                localError = localError,
                                statusMessage = statusMessage,
                                statusMessageKey = statusMessageKey,
                                paletteColors = paletteColors,
                                markerPositions = markerPositions,
                                selectedColorIndex = selectedColorIndex,
                                loupeTouchPosition = loupeTouchPosition,
                                loupeSample = loupeSample,
                                colorCount = colorCount,
                                localErrorKey = localErrorKey,
                            )
                        },
                        enabled = !isBusy.value,
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        }

        // Harmonies are offered only for random palettes that already have colours, because they
        // are built from selectedHex, the currently selected colour.
        if (mode == PaletteGenerateScreenMode.RANDOM && hasPalette) {
            // The harmony size is never below three. For example, a two-colour palette asks for
            // three harmony colours, while a five-colour palette asks for five. The resulting
            // colours replace the palette through the same applyPalette path as random generation.
            ColorHarmonySection(
                baseHex = selectedHex,
                paletteSize = paletteColors.value.size.coerceAtLeast(3),
            ) { harmonyColors ->
                applyPalette(
                    harmonyColors,
                    context.getString(R.string.harmony_applied),
                    context,
                    localError,
                    localErrorKey,
                    paletteColors,
                    selectedColorIndex,
                    markerPositions,
                    statusMessage,
                    statusMessageKey,
                )
            }
        }
    }
}
