/*
 * Shows a titled list of recent uploads from the palette UI state, one row per upload with its
 * filename and a button. Each button hands that upload's url and filename, along with the caller's
 * state holders, to useRecentUpload. While isBusy is true, every button is disabled.
 */
package ru.ixreto.paleta.ui.palettes

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import ru.ixreto.paleta.R
import ru.ixreto.paleta.ui.components.PaletaGhostButton
import ru.ixreto.paleta.ui.components.PaletaSectionTitle

/**
 * Of the parameters, only paletteState and isBusy are read here. The other MutableState holders
 * belong to the caller and are passed unchanged to useRecentUpload.
 */
@Composable
internal fun ColumnScope.RecentUploadsContent(
    paletteState: State<PaletteUiState>,
    scope: CoroutineScope,
    context: Context,
    model: PaletteViewModel,
    isBusy: MutableState<Boolean>,
    localError: MutableState<String?>,
    statusMessage: MutableState<String?>,
    statusMessageKey: MutableState<Int>,
    paletteColors: MutableState<List<String>>,
    markerPositions: MutableState<List<Offset>>,
    selectedColorIndex: MutableState<Int>,
    loupeTouchPosition: MutableState<Offset?>,
    loupeSample: MutableState<SampledPoint?>,
    imageBitmap: MutableState<Bitmap?>,
    colorCount: MutableState<Int>,
    localErrorKey: MutableState<Int>
) {
    PaletaSectionTitle(
        stringResource(R.string.recent_uploads_title),
        stringResource(R.string.recent_uploads_subtitle)
    )

    // Only the first eight uploads are listed
    paletteState.value.recentUploads.take(8).forEach { upload ->
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // weight(1f) gives the filename all the row width left after the 8.dp gap and the
            // fixed 116.dp button. A long name therefore wraps instead of pushing the button out.
            // Alignment.Top keeps the button level with the first line of the name.
            Text(
                upload.filename,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyMedium
            )
            // Because isBusy.value is read during composition, a change to it recomposes the row
            // and flips enabled for every button at once.
            PaletaGhostButton(
                stringResource(R.string.use_action),
                enabled = !isBusy.value,
                onClick = remember(scope, context, model, upload) {
                    {
                        // The click lambda is remembered with scope, context, model and upload as
                        // keys. A recomposition with the same upload reuses the cached lambda
                        // instead of building a new one.
                        useRecentUpload(
                            scope = scope,
                            context = context,
                            model = model,
                            isBusy = isBusy,
                            localError = localError,
                            statusMessage = statusMessage,
                            statusMessageKey = statusMessageKey,
                            paletteColors = paletteColors,
                            markerPositions = markerPositions,
                            selectedColorIndex = selectedColorIndex,
                            loupeTouchPosition = loupeTouchPosition,
                            loupeSample = loupeSample,
                            imageBitmap = imageBitmap,
                            colorCount = colorCount,
                            localErrorKey = localErrorKey,
                            url = upload.url,
                            filename = upload.filename
                        )
                    }
                },
                modifier = Modifier.width(116.dp)
            )
        }
    }
}
