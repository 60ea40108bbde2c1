/*
 * Lays out the body of the palette-generation screen: a vertically scrolling column of cards
 * inside the given padding, with error and status banners drawn on top. Every piece of screen
 * state comes in through the constructor, most of it as MutableState holders, and the same holders
 * are handed to several cards. A value one card writes, such as the selected color index, busy
 * flag or error message, therefore recomposes every other card that reads it. The recent-uploads
 * and pipette cards appear only in IMAGE mode and under extra conditions; the generation,
 * selected-color, export and save cards are always drawn.
 */
package ru.ixreto.paleta.ui.palettes

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.CoroutineScope

import ru.ixreto.paleta.core.palette.PaletteExportFormat
import ru.ixreto.paleta.core.storage.LastImageStorage
import ru.ixreto.paleta.domain.model.PaletteExportFile
import ru.ixreto.paleta.ui.components.PaletaCard
import ru.ixreto.paleta.ui.components.PaletaTopBannerHost

/**
 * Plain values such as bitmap, hasPalette, selectedHex, fitMetrics, safeSelectedIndex,
 * imageAspectRatio and isAuthenticated are fixed when the instance is built, so they change only
 * when the caller builds a new one. The MutableState and State fields are read live during
 * composition.
 */
internal class PaletteGenerateScreenPaddingContent(
    private val mode: PaletteGenerateScreenMode,
    private val bitmap: Bitmap?,
    private val hasPalette: Boolean,
    private val selectedHex: String,
    private val context: Context,
    private val paletteNameState: MutableState<String>,
    private val localErrorState: MutableState<String?>,
    private val colorCountState: MutableState<Int>,
    private val pickImageLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val scope: CoroutineScope,
    private val lastImageStorage: LastImageStorage,
    private val paletteViewModel: PaletteViewModel,
    private val isBusyState: MutableState<Boolean>,
    private val imageBitmapState: MutableState<Bitmap?>,
    private val markerPositionsState: MutableState<List<Offset>>,
    private val localErrorKeyState: MutableState<Int>,
    private val paletteColorsState: MutableState<List<String>>,
    private val selectedColorIndexState: MutableState<Int>,
    private val statusMessageState: MutableState<String?>,
    private val statusMessageKeyState: MutableState<Int>,
    private val loupeTouchPositionState: MutableState<Offset?>,
    private val loupeSampleState: MutableState<SampledPoint?>,
    private val paletteState: State<PaletteUiState>,
    private val imageAspectRatio: Float,
    private val fitMetrics: ImageFitMetrics,
    private val safeSelectedIndex: Int,
    private val imageBoxSizeState: MutableState<IntSize>,
    private val isDraggingPipetteState: MutableState<Boolean>,
    private val clipboard: ClipboardManager,
    private val createDocumentLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val selectedFormatState: MutableState<PaletteExportFormat>,
    private val pendingExportState: MutableState<PaletteExportFile?>,
    private val isAuthenticated: Boolean,
) {
    // Declared as the invoke operator so the instance can be called like a composable function
    // with the padding values it is given.
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        // The Column and the banner host are both children of this Box. The host is emitted
        // second, so it is drawn over the column.
        Box(modifier = Modifier.fillMaxSize().padding(paddingValues), contentAlignment = Alignment.TopStart) {
            // The scroll state is remembered at this point in the composition, so the scroll
            // offset survives recompositions caused by any of the shared state holders.
            val scrollState = rememberScrollState()
            // Padding is applied after verticalScroll, so the 16dp and 8dp insets scroll with the
            // cards rather than staying fixed. spacedBy puts 12dp between consecutive cards,
            // including the progress row.
            Column(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .verticalScroll(scrollState)
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                PaletaCard(
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // A new PaletteCardContent is built on each recomposition of this scope, and
                    // PaletteCard runs with it as receiver. It is given imageBitmapState rather
                    // than the bitmap value, so it reads and can replace the current image through
                    // the shared holder.
                    with(PaletteCardContent(
                        mode,
                        hasPalette,
                        selectedHex,
                        context,
                        paletteNameState,
                        localErrorState,
                        colorCountState,
                        pickImageLauncher,
                        scope,
                        lastImageStorage,
                        paletteViewModel,
                        isBusyState,
                        imageBitmapState,
                        markerPositionsState,
                        localErrorKeyState,
                        paletteColorsState,
                        selectedColorIndexState,
                        statusMessageState,
                        statusMessageKeyState,
                        loupeTouchPositionState,
                        loupeSampleState,
                    )) { PaletteCard() }
                }
                // Reading paletteState.value here subscribes this composition to it. The card
                // appears or disappears as soon as the recent-upload list stops or starts being
                // empty.
                if (mode == PaletteGenerateScreenMode.IMAGE && paletteState.value.recentUploads.isNotEmpty()) {
                    PaletaCard(
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        // This card shares the palette, marker, selection, loupe, image,
                        // color-count and error holders with the other cards. Whatever it writes
                        // to them is seen by the generation and pipette cards on the next
                        // recomposition.
                        RecentUploadsContent(
                            paletteState,
                            scope,
                            context,
                            paletteViewModel,
                            isBusyState,
                            localErrorState,
                            statusMessageState,
                            statusMessageKeyState,
                            paletteColorsState,
                            markerPositionsState,
                            selectedColorIndexState,
                            loupeTouchPositionState,
                            loupeSampleState,
                            imageBitmapState,
                            colorCountState,
                            localErrorKeyState,
                        )
                    }
                }
                // The check uses the bitmap constructor value, not imageBitmapState.value. The
                // card therefore follows the bitmap this instance was built with. Because bitmap
                // is a private val, the null check smart-casts it to non-null for the call below.
                if (mode == PaletteGenerateScreenMode.IMAGE && bitmap != null) {
                    PaletaCard(
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        // imageAspectRatio, fitMetrics and safeSelectedIndex are computed by the
                        // caller and passed through unchanged. The card itself updates the marker,
                        // selection, palette colors, loupe and dragging state through the shared
                        // holders.
                        PipetteCardContent(
                            imageAspectRatio,
                            bitmap,
                            fitMetrics,
                            context,
                            safeSelectedIndex,
                            imageBoxSizeState,
                            markerPositionsState,
                            selectedColorIndexState,
                            paletteColorsState,
                            statusMessageState,
                            statusMessageKeyState,
                            localErrorState,
                            isDraggingPipetteState,
                            loupeTouchPositionState,
                            loupeSampleState,
                        )
                    }
                }
                // This card is shown even when no palette exists. hasPalette and safeSelectedIndex
                // are passed so the card can decide what to show, and clipboard is passed for
                // copying the selected hex.
                PaletaCard(
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    SelectedColorCardContent(
                        hasPalette,
                        safeSelectedIndex,
                        selectedHex,
                        paletteColorsState,
                        selectedColorIndexState,
                        clipboard,
                        context,
                        statusMessageState,
                        statusMessageKeyState,
                    )
                }
                PaletaCard(
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // Export reads the current palette colors and name from the shared holders.
                    // pendingExportState and createDocumentLauncher are passed together, so the
                    // pending file and the document-creation result are handled by the same
                    // section.
                    PaletteExportSection(
                        context,
                        paletteViewModel,
                        createDocumentLauncher,
                        selectedFormatState,
                        isBusyState,
                        paletteColorsState,
                        localErrorState,
                        localErrorKeyState,
                        paletteNameState,
                        pendingExportState,
                    )
                }
                PaletaCard(
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // isAuthenticated is a fixed constructor value, so a change in sign-in state
                    // reaches this card only when a new instance of this class is built.
                    SaveCardContent(
                        context,
                        isAuthenticated,
                        paletteViewModel,
                        isBusyState,
                        paletteColorsState,
                        localErrorState,
                        localErrorKeyState,
                        paletteNameState,
                        statusMessageState,
                        statusMessageKeyState,
                    )
                }
                // Reading isBusyState.value here subscribes this composition to the busy flag. The
                // spinner is the last item in the scrolling column, so it sits below all cards and
                // can be out of view when the user has scrolled up.
                if (isBusyState.value) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.Top,
                    ) {
                        CircularProgressIndicator()
                    }
                }
            }
            // Error and status banners are drawn over the scrolling content.
            PaletaTopBannerHost(
                localErrorState.value,
                statusMessageState.value,
                localErrorKeyState.value,
                statusMessageKeyState.value,
            )
        }
    }
}
