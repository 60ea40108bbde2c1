/*
 * Recomputes marker positions for the given colors on Dispatchers.Default and stores them in
 * Compose state.
 */
package ru.ixreto.paleta.ui.palettes

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun recalculateMarkers(
    currentBitmap: Bitmap,
    colors: List<String>,
    markerPositions: MutableState<List<Offset>>,
) {
    // The state is written only after the background work returns to the caller's context.
    markerPositions.value =
        withContext(Dispatchers.Default) {
            estimateInitialMarkerPositions(currentBitmap, colors)
        }
}
