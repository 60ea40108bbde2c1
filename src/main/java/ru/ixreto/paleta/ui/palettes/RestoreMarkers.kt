/*
 * Estimates marker positions from the bitmap and colors on a background dispatcher, the same
 * computation recalculateMarkers runs.
 */
package ru.ixreto.paleta.ui.palettes

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun restoreMarkers(
    bitmap: Bitmap,
    colors: List<String>,
    markerPositions: MutableState<List<Offset>>,
) {
    markerPositions.value =
        withContext(Dispatchers.Default) {
            estimateInitialMarkerPositions(bitmap, colors)
        }
}
