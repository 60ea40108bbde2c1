/*
 * Shows the pipette card: a title, the picked image with one colored marker per palette entry, a
 * magnifying loupe while a drag is active, and a help line. All state lives in MutableState
 * holders owned by the caller. The gesture handler attached to the image box writes marker
 * positions, the drag flag and the loupe touch and sample. This composable reads those values on
 * recomposition to place the markers and the loupe. Tapping a marker writes the selection and
 * status fields directly.
 */
package ru.ixreto.paleta.ui.palettes

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import ru.ixreto.paleta.R
import ru.ixreto.paleta.core.palette.ColorTools
import ru.ixreto.paleta.ui.components.PaletaSectionTitle

/**
 * Extension on ColumnScope, so the title, image box and help text stack vertically in the caller's
 * column. Highlighting uses safeSelectedIndex, not selectedColorIndex, so a marker tap shows as
 * selected only after the caller recomputes that index.
 */
@Composable
internal fun ColumnScope.PipetteCardContent(
    imageAspectRatio: Float,
    bitmap: Bitmap,
    fitMetrics: ImageFitMetrics?,
    context: Context,
    safeSelectedIndex: Int,
    imageBoxSize: MutableState<IntSize>,
    markerPositions: MutableState<List<Offset>>,
    selectedColorIndex: MutableState<Int>,
    paletteColors: MutableState<List<String>>,
    statusMessage: MutableState<String?>,
    statusMessageKey: MutableState<Int>,
    localError: MutableState<String?>,
    isDraggingPipette: MutableState<Boolean>,
    loupeTouchPosition: MutableState<Offset?>,
    loupeSample: MutableState<SampledPoint?>
) {
    PaletaSectionTitle(
        title = stringResource(R.string.pipette_title),
        subtitle = stringResource(R.string.pipette_subtitle)
    )

    // The size recorded by onSizeChanged is the parent size used to place the loupe. The
    // pointerInput block (the handler) restarts whenever the bitmap or fitMetrics differs from the
    // previous composition.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(imageAspectRatio)
            .heightIn(min = 240.dp, max = 520.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .onSizeChanged { size -> imageBoxSize.value = size }
            .pointerInput(
                bitmap,
                fitMetrics,
                PipetteGestureHandler(
                    fitMetrics = fitMetrics,
                    context = context,
                    safeSelectedIndex = safeSelectedIndex,
                    markerPositions = markerPositions,
                    selectedColorIndex = selectedColorIndex,
                    paletteColors = paletteColors,
                    statusMessage = statusMessage,
                    statusMessageKey = statusMessageKey,
                    localError = localError,
                    isDraggingPipette = isDraggingPipette,
                    bitmap = bitmap,
                    loupeTouchPosition = loupeTouchPosition,
                    loupeSample = loupeSample
                )
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // Fit scaling can leave empty bands around the bitmap, and fitMetrics describes the area
        // actually drawn, so markers must be placed relative to it rather than to the whole box.
        Image(
            bitmap = bitmap.asImageBitmap(),
            contentDescription = stringResource(R.string.selected_image_desc),
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Fit
        )

        // Without fit metrics there is no mapping from normalized positions to pixels, so no
        // markers are drawn.
        if (fitMetrics != null) {
            markerPositions.value.forEachIndexed { index, position ->
                if (position != null) {
                    // Marker positions are normalized to the fitted image area
                    val markerX = fitMetrics.left + (position.x * fitMetrics.width)
                    // For example, with left 20, width 300 and position.x 0.5, markerX is 20 + 150
                    // = 170 px.
                    val markerY = fitMetrics.top + (position.y * fitMetrics.height)
                    // A marker's index matches its palette index; if the palette is shorter, or
                    // the hex string does not parse, the marker falls back to gray.
                    val colorValue = paletteColors.value.getOrNull(index)
                    val markerColor = colorValue
                        ?.let { ColorTools.hexToColorInt(it)?.let(::Color) }
                        ?: Color.Gray
                    // Only the selected marker grows by 2 dp, and only while a drag is in
                    // progress.
                    val markerSize = if (isDraggingPipette.value && index == safeSelectedIndex) 26.dp else 24.dp
                    // At density 2, a 24 dp marker is 48 px and its half is 24 px, so a markerX of
                    // 170 gives a left offset of 146.
                    Box(
                        modifier = Modifier
                            .offset {
                                // Center the marker on its point
                                IntOffset(
                                    x = markerX.roundToInt() - (markerSize / 2).roundToPx(),
                                    y = markerY.roundToInt() - (markerSize / 2).roundToPx()
                                )
                            }
                            .size(markerSize)
                            .clickable {
                                // Selects this marker and reports it using a 1-based number.
                                selectedColorIndex.value = index
                                statusMessage.value = context.getString(R.string.pipette_selected, index + 1)
                                // Incrementing the key changes state even when the same message
                                // text repeats.
                                statusMessageKey.value = statusMessageKey.value + 1
                                // Any earlier local error is cleared once a marker is picked.
                                localError.value = null
                            }
                    ) {
                        PipetteMarker(
                            markerColor = markerColor,
                            selected = index == safeSelectedIndex,
                            dragging = isDraggingPipette.value && index == safeSelectedIndex
                        )
                    }
                }
            }
        }

        // The loupe needs both a touch point and a sampled color, and it appears only while
        // dragging.
        if (isDraggingPipette.value && loupeTouchPosition.value != null && loupeSample.value != null) {
            // The elvis fallbacks only satisfy nullability, since the condition above already
            // requires both values.
            val currentTouch = loupeTouchPosition.value ?: Offset.Zero
            val sample = loupeSample.value ?: SampledPoint("#000000", 0f, 0f, 0, 0)
            ColorLoupe(
                modifier = Modifier.offset {
                    // The loupe footprint, finger compensation and margin are converted to pixels
                    // at the current density. They are combined with the box size recorded by
                    // onSizeChanged to keep the loupe positioned relative to the finger within the
                    // image box.
                    val boxSize = IntSize(72.dp.roundToPx(), 86.dp.roundToPx())
                    calculateLoupeOffset(
                        touch = currentTouch,
                        parentSize = imageBoxSize.value,
                        boxSize = boxSize,
                        fingerCompensationPx = 72.dp.roundToPx(),
                        margin = 48.dp.roundToPx()
                    )
                },
                bitmap = bitmap,
                point = sample
            )
        }
    }

    // The help text sits below the image box, outside the clipped area.
    Text(
        text = stringResource(R.string.pipette_help),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant
    )
}
