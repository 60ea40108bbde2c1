/*
 * Installs a pointer-input loop that runs the single-gesture handler pipetteGesture once for every
 * new gesture. Marker size and hit padding are converted from dp to pixels once, before the loop
 * starts. All state travels through the passed MutableState holders, which pipetteGesture reads
 * and writes. The loop keeps running until the surrounding pointer-input coroutine is cancelled.
 */
package ru.ixreto.paleta.ui.palettes

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.dp

/** Регистрирует pointer loop для перетаскивания маркеров пипетки. */
internal suspend fun PointerInputScope.detectPipetteGestures(
    fitMetrics: ImageFitMetrics?,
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
    // Marker diameter in pixels, used for hit-testing; at a density of 2.0 it is 48 px.
    val markerCircleSizePx = 24.dp.toPx()
    // Extra tolerance around the marker so touches slightly outside the circle still grab it; 32
    // px at a density of 2.0.
    val markerHitPaddingPx = 16.dp.toPx()
    // awaitEachGesture waits until every pointer has lifted before it runs the block again, so one
    // drag never spills into the next.
    awaitEachGesture {
        pipetteGesture(
            fitMetrics = fitMetrics,
            markerCircleSizePx = markerCircleSizePx,
            markerHitPaddingPx = markerHitPaddingPx,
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
    }
}
