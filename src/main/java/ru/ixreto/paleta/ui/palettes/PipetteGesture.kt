/*
 * Handles one pipette touch. It hit-tests the first press against the markers and selects the
 * touched marker if it is not already selected. It then follows the pointer and resamples the
 * image colour on every move until the pointer is released. Marker positions are stored normalised
 * to the fitted image rectangle, and fitMetrics maps them to screen pixels.
 */
package ru.ixreto.paleta.ui.palettes

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import ru.ixreto.paleta.R

/** Содержит одиночный цикл pipette-touch interaction. */
internal suspend fun AwaitPointerEventScope.pipetteGesture(
    fitMetrics: ImageFitMetrics?,
    markerCircleSizePx: Float,
    markerHitPaddingPx: Float,
    context: Context,
    safeSelectedIndex: Int,
    markerPositions: MutableState<List<Offset>>,
    selectedColorIndex: MutableState<Int>,
    paletteColors: MutableState<List<String>>,
    statusMessage: MutableState<String?>,
    statusMessageKey: MutableState<Int>,
    localError: MutableState<String?>,
    isDraggingPipette: MutableState<Boolean>,
    bitmap: Bitmap,
    loupeTouchPosition: MutableState<Offset?>,
    loupeSample: MutableState<SampledPoint?>
) {
    // Without layout metrics no marker can be hit-tested, so the gesture is ignored.
    val fitMetrics = fitMetrics ?: return
    // requireUnconsumed = false accepts a press even if another handler has already consumed it.
    val initialPress = awaitFirstDown(requireUnconsumed = false)
    // A press that hits no marker ends the gesture here, and no state is changed.
    val draggingMarkerIndex = findMarkerIndexAtPosition(
        touchPosition = initialPress.position,
        markerPositions = markerPositions.value,
        fitMetrics = fitMetrics,
        markerCircleSizePx = markerCircleSizePx,
        extraHitPaddingPx = markerHitPaddingPx
    ) ?: return
    // Clamps the stored selection into the palette's range; for an empty palette lastIndex is -1,
    // so the upper bound becomes 0.
    val currentSelectedIndex = selectedColorIndex.value
        .coerceIn(0, paletteColors.value.lastIndex.coerceAtLeast(0))
    // Only switching to a different marker sets the selection message and clears the error.
    if (draggingMarkerIndex != currentSelectedIndex) {
        selectedColorIndex.value = draggingMarkerIndex
        statusMessage.value = context.getString(R.string.pipette_selected, draggingMarkerIndex + 1)
        statusMessageKey.value += 1
        localError.value = null
    }
    // Converts the normalised marker position to screen pixels: with x = 0.25, left = 10 and width
    // = 400, the screen x is 110. If the list has no entry at this index, the press point is used
    // instead.
    val currentMarkerNorm = markerPositions.value.getOrNull(draggingMarkerIndex)
    val currentMarkerScreen = if (currentMarkerNorm != null) {
        Offset(
            x = fitMetrics.left + currentMarkerNorm.x * fitMetrics.width,
            y = fitMetrics.top + currentMarkerNorm.y * fitMetrics.height
        )
    } else {
        initialPress.position
    }
    // The finger-to-marker offset is captured once; subtracting it later stops a marker that was
    // grabbed off-centre from jumping under the finger.
    val pressOffset = initialPress.position - currentMarkerScreen
    isDraggingPipette.value = true
    // Samples at the marker's own position, while the loupe preview follows the finger.
    updateColorFromImagePoint(
        currentIndex = safeSelectedIndex,
        bitmap = bitmap,
        fitMetrics = fitMetrics,
        paletteColors = paletteColors,
        markerPositions = markerPositions,
        loupeTouchPosition = loupeTouchPosition,
        loupeSample = loupeSample,
        localError = localError,
        pressedPosition = currentMarkerScreen,
        checkedMarkerIndex = draggingMarkerIndex,
        loupePreviewPosition = initialPress.position
    )
    // Tracks the pointer that started the drag.
    var activePointerId = initialPress.id
    while (true) {
        val event = awaitPointerEvent()
        // If the tracked pointer is missing, the first change in the event takes over; an event
        // with no changes ends the drag.
        val currentChange = event.changes.firstOrNull { it.id == activePointerId }
            ?: event.changes.firstOrNull()
            ?: break
        activePointerId = currentChange.id
        // Releasing the tracked pointer ends the drag.
        if (!currentChange.pressed) break
        updateColorFromImagePoint(
            currentIndex = safeSelectedIndex,
            bitmap = bitmap,
            fitMetrics = fitMetrics,
            paletteColors = paletteColors,
            markerPositions = markerPositions,
            loupeTouchPosition = loupeTouchPosition,
            loupeSample = loupeSample,
            localError = localError,
            pressedPosition = currentChange.position - pressOffset,
            checkedMarkerIndex = draggingMarkerIndex,
            loupePreviewPosition = currentChange.position
        )
        // Consuming the change tells other pointer handlers that this move has already been used.
        currentChange.consume()
    }
    // This runs after release and also when an event has no changes; the update message is shown
    // even if the pointer never moved.
    isDraggingPipette.value = false
    statusMessage.value = context.getString(R.string.color_updated_from_image, draggingMarkerIndex + 1)
    statusMessageKey.value += 1
    // Clearing both values hides the loupe after the drag.
    loupeTouchPosition.value = null
    loupeSample.value = null
}
