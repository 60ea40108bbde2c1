/*
 * Supports picking palette colours from a bitmap with a pipette. Marker positions are kept
 * normalised to 0..1 and are mapped to screen pixels through the left, top, width and height of
 * ImageFitMetrics. PipetteGestureHandler holds the shared MutableState objects and hands them to
 * detectPipetteGestures. updateColorFromImagePoint writes a sampled pixel into paletteColors,
 * markerPositions, loupeTouchPosition and loupeSample, and clears localError. ColorLoupe then
 * draws from that SampledPoint and the same bitmap, and PipetteMarker draws one marker.
 */
package ru.ixreto.paleta.ui.palettes

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt
import ru.ixreto.paleta.core.palette.ColorTools

/** A pixel read by the pipette: its hex, normalised position (0..1) and pixel coordinates. */
data class SampledPoint(val hex: String, val x: Float, val y: Float, val pixelX: Int, val pixelY: Int)

/** The pipette's pointer-input block: runs detectPipetteGestures with the values it was built with. */
internal class PipetteGestureHandler(
    private val fitMetrics: ImageFitMetrics?,
    private val context: Context,
    private val safeSelectedIndex: Int,
    private val markerPositions: MutableState<List<Offset>>,
    private val selectedColorIndex: MutableState<Int>,
    private val paletteColors: MutableState<List<String>>,
    private val statusMessage: MutableState<String?>,
    private val statusMessageKey: MutableState<Int>,
    private val localError: MutableState<String?>,
    private val isDraggingPipette: MutableState<Boolean>,
    private val bitmap: Bitmap,
    private val loupeTouchPosition: MutableState<Offset?>,
    private val loupeSample: MutableState<SampledPoint?>,
) : suspend (PointerInputScope) -> Unit {
    /**
     * Because the class implements a suspend function type, an instance can be passed wherever a
     * pointer-input block is expected. All values are fixed when it is built, so new values need a
     * new instance.
     */
    override suspend fun invoke(scope: PointerInputScope) {
        scope.detectPipetteGestures(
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
            loupeSample = loupeSample,
        )
    }
}

/** The marker nearest to the touch among those within their radius plus the padding, or null. */
internal fun findMarkerIndexAtPosition(
    touchPosition: Offset,
    markerPositions: List<Offset>,
    fitMetrics: ImageFitMetrics,
    markerCircleSizePx: Float,
    extraHitPaddingPx: Float,
): Int? {
    // The radius is measured from the marker centre. For example, a 48 px circle with 12 px of
    // padding accepts touches up to 36 px away.
    val hitRadius = markerCircleSizePx / 2f + extraHitPaddingPx
    var nearestIndex: Int? = null
    var nearestDistance = Float.MAX_VALUE
    for ((index, position) in markerPositions.withIndex()) {
        // Maps the normalised marker position back to screen space. For example, left 20, width
        // 400 and x 0.25 put the marker at x = 120.
        val marker = Offset(fitMetrics.left + position.x * fitMetrics.width, fitMetrics.top + position.y * fitMetrics.height)
        val distance = (marker - touchPosition).getDistance()
        // The strict less-than means that when two markers are equally close, the lower index
        // wins. An empty list, or no marker in reach, returns null.
        if (distance <= hitRadius && distance < nearestDistance) {
            nearestIndex = index
            nearestDistance = distance
        }
    }
    return nearestIndex
}

/**
 * Moves marker [checkedMarkerIndex] to [pressedPosition] (held inside the image) and sets its palette
 * colour to the pixel there; the loupe follows [loupePreviewPosition] and shows that pixel.
 */
internal fun updateColorFromImagePoint(
    currentIndex: Int,
    bitmap: Bitmap,
    fitMetrics: ImageFitMetrics,
    paletteColors: MutableState<List<String>>,
    markerPositions: MutableState<List<Offset>>,
    loupeTouchPosition: MutableState<Offset?>,
    loupeSample: MutableState<SampledPoint?>,
    localError: MutableState<String?>,
    pressedPosition: Offset,
    checkedMarkerIndex: Int,
    loupePreviewPosition: Offset,
) {
    val normalized = screenPointToNormalized(pressedPosition, fitMetrics)
    val pixel = normalizedToPixel(normalized, bitmap.width, bitmap.height)
    // If the pixel colour cannot be turned into hex, the function returns before touching any
    // state, so the palette, the markers and the loupe all keep their previous values.
    val hex = ColorTools.colorIntToHex(bitmap.getPixel(pixel.x, pixel.y)) ?: return
    // Each list is copied and then replaced rather than edited in place, so the state receives a
    // new list. An index outside a list's range leaves that list unchanged, but the loupe below is
    // still updated.
    if (checkedMarkerIndex in paletteColors.value.indices) {
        paletteColors.value = paletteColors.value.toMutableList().also { it[checkedMarkerIndex] = hex }
    }
    if (checkedMarkerIndex in markerPositions.value.indices) {
        markerPositions.value = markerPositions.value.toMutableList().also { it[checkedMarkerIndex] = normalized }
    }
    // The loupe is placed at the preview position, which can differ from the pressed position. The
    // sample it shows still comes from the pressed point.
    loupeTouchPosition.value = loupePreviewPosition
    loupeSample.value = SampledPoint(hex, normalized.x, normalized.y, pixel.x, pixel.y)
    // A successful sample clears any earlier error.
    localError.value = null
}

/** A 72 x 86 dp loupe: the pixels around [point] enlarged, a crosshair on it, and its hex below. */
@Composable
internal fun ColorLoupe(modifier: Modifier, bitmap: Bitmap, point: SampledPoint) {
    // Keyed on the bitmap, so the conversion to an ImageBitmap reruns only when a different bitmap
    // is passed.
    val image = remember(bitmap) { bitmap.asImageBitmap() }
    val shape = RoundedCornerShape(12.dp)
    Column(
        modifier = modifier
            .size(72.dp, 86.dp)
            .shadow(6.dp, shape)
            .clip(shape)
            .background(Color.White)
            .border(1.dp, Color.Black.copy(alpha = 0.3f), shape)
            .padding(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Canvas(modifier = Modifier.size(64.dp).clip(RoundedCornerShape(8.dp))) {
            // An 11 x 11 pixel crop, moved inward at the image edges.
            val span = minOf(11, bitmap.width, bitmap.height).coerceAtLeast(1)
            // Worked example with an 11-pixel span on a 100-pixel-wide image: pixelX 3 gives 3 - 5
            // = -2, clamped to 0. pixelX 98 gives 93, clamped to 89. The same rule applies to top.
            // On an image 6 px wide, the span drops to 6.
            val left = (point.pixelX - span / 2).coerceIn(0, (bitmap.width - span).coerceAtLeast(0))
            val top = (point.pixelY - span / 2).coerceIn(0, (bitmap.height - span).coerceAtLeast(0))
            // Side length, in canvas pixels, of one enlarged source pixel. The crop is square, so
            // the width alone is enough.
            val cell = size.width / span
            // The whole span x span crop is stretched over the canvas. FilterQuality.None keeps
            // each source pixel a hard-edged block instead of blurring it.
            drawImage(
                image = image,
                srcOffset = IntOffset(left, top),
                srcSize = IntSize(span, span),
                dstSize = IntSize(size.width.roundToInt(), size.height.roundToInt()),
                filterQuality = FilterQuality.None,
            )
            // Centre of the sampled pixel inside the crop. With pixelX 98 and left 89, it sits at
            // (9 + 0.5) * cell. Away from the edges, it is the middle cell.
            val center = Offset((point.pixelX - left + 0.5f) * cell, (point.pixelY - top + 0.5f) * cell)
            // Each crosshair line is drawn 2 px white first and then 1 px black on top, so it
            // stays visible over both dark and light pixels.
            drawLine(Color.White, Offset(center.x, 0f), Offset(center.x, size.height), strokeWidth = 2f)
            drawLine(Color.White, Offset(0f, center.y), Offset(size.width, center.y), strokeWidth = 2f)
            drawLine(Color.Black, Offset(center.x, 0f), Offset(center.x, size.height), strokeWidth = 1f)
            drawLine(Color.Black, Offset(0f, center.y), Offset(size.width, center.y), strokeWidth = 1f)
        }
        // Kept to one line so the hex fits the narrow loupe.
        Text(text = point.hex, color = Color.Black, fontSize = 10.sp, maxLines = 1)
    }
}

/** A round marker filled with its colour; the border is white on dark colours and black on light. */
@Composable
internal fun PipetteMarker(markerColor: Color, selected: Boolean, dragging: Boolean) {
    // The cut-off is a luminance of 0.5. Mid grey 0xFF808080 has a luminance of about 0.22 and
    // gets a white border, while pure white (1.0) gets a black one.
    val borderColor = if (markerColor.luminance() > 0.5f) Color.Black else Color.White
    // Fills whatever size the caller gives it. The shadow deepens from 3 to 8 dp while dragging,
    // and the border thickens from 2 to 3 dp when the marker is selected.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .shadow(if (dragging) 8.dp else 3.dp, CircleShape)
            .clip(CircleShape)
            .background(markerColor)
            .border(if (selected) 3.dp else 2.dp, borderColor, CircleShape),
    )
}
