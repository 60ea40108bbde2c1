/*
 * Draws the palette list screen body: a class holds the screen's state, shared MutableState
 * holders and callbacks, and calling it with padding emits the UI. Its invoke shows either a
 * centered loading indicator or a lazy list. The list holds an optional offline banner, the home
 * actions card and, for signed-in users, the search, color count, sort and format filters, then an
 * empty state or rows of palette chunks, and finally a footer. The status and error holders are
 * handed to each chunk row and are also read by the top banner host laid over the list, so
 * messages set from a row surface there.
 */
package ru.ixreto.paleta.ui.palettes

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import ru.ixreto.paleta.R
import ru.ixreto.paleta.core.palette.PaletteExportFormat
import ru.ixreto.paleta.domain.model.Palette
import ru.ixreto.paleta.domain.model.PaletteExportFile
import ru.ixreto.paleta.ui.components.PaletaCard
import ru.ixreto.paleta.ui.components.PaletaTopBannerHost

/**
 * The MutableState parameters belong to the caller. Writes made by the filters, rows or dialogs
 * land in the caller's state, and reads here recompose when those values change. The empty check
 * reads visiblePalettes while rows are built from paletteChunks, so both must describe the same
 * palettes for the screen to stay consistent.
 */
internal class PaletteListContent(
    private val state: PaletteUiState,
    private val isMediumOrExpanded: Boolean,
    private val contentMaxWidth: Dp,
    private val onOpenRandomGenerator: () -> Unit,
    private val onOpenImageGenerator: () -> Unit,
    private val onCreateClick: () -> Unit,
    private val isAuthenticated: Boolean,
    private val query: MutableState<String>,
    private val colorCountFilter: MutableState<Int?>,
    private val sortMode: MutableState<String>,
    private val selectedFormat: MutableState<String>,
    private val visiblePalettes: List<Palette>,
    private val paletteChunks: List<List<Palette>>,
    private val onEditClick: (Long) -> Unit,
    private val clipboard: ClipboardManager,
    private val statusMessage: MutableState<String?>,
    private val context: Context,
    private val statusMessageKey: MutableState<Int>,
    private val localError: MutableState<String?>,
    private val onExportPalette: (Palette, String, (PaletteExportFile) -> Unit, (String) -> Unit) -> Unit,
    private val exportFormat: PaletteExportFormat,
    private val createDocumentLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val isExpanded: Boolean,
    private val listError: String?,
    private val pendingDelete: MutableState<Palette?>,
    private val pendingExport: MutableState<PaletteExportFile?>,
    private val localErrorKey: MutableState<Int>,
) {
    /**
     * Being an operator invoke, an instance is called like a composable function, for example
     * content(paddingValues), with the padding applied to the outer Box in both branches.
     */
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        // The spinner shows only while loading with no palettes yet. A reload with, say, 5
        // palettes already held keeps the list on screen instead of blanking it.
        if (state.isLoading && state.palettes.isEmpty()) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues),
                contentAlignment = Alignment.Center,
            ) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    CircularProgressIndicator()
                    Text(stringResource(R.string.loading))
                }
            }
        } else {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues),
                contentAlignment = Alignment.TopCenter,
            ) {
                // On medium or expanded widths the list is capped at contentMaxWidth, and the
                // Box's TopCenter alignment centers it. On compact widths it fills the available
                // width.
                val listModifier = Modifier
                    .fillMaxHeight()
                    .then(if (isMediumOrExpanded) Modifier.widthIn(max = contentMaxWidth) else Modifier.fillMaxWidth())
                LazyColumn(
                    modifier = listModifier,
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // When offline, the banner is the first item, above the actions card.
                    if (state.isOffline) {
                        item { OfflineBanner() }
                    }
                    item {
                        PaletaCard(modifier = Modifier.fillMaxWidth()) {
                            HomeActionsCardContent(
                                onOpenRandomGenerator = onOpenRandomGenerator,
                                onOpenImageGenerator = onOpenImageGenerator,
                                onCreateClick = onCreateClick,
                            )
                        }
                    }
                    // Signed-out users get only the optional banner, the actions card and the
                    // footer. No filters or palette rows are added.
                    if (isAuthenticated) {
                        item { PaletteSearchField(query = query) }
                        item {
                            PaletteColorCountFilter(colorCountFilter = colorCountFilter)
                        }
                        item {
                            PaletteSortFilter(sortMode = sortMode)
                        }
                        item {
                            PaletteFormatFilter(selectedFormat = selectedFormat)
                        }
                        // The empty state also appears when filters exclude everything, for
                        // example a query that matches no palette. Otherwise each row's key calls
                        // first() on its chunk. Every chunk must therefore be non-empty, and first
                        // palette ids must be distinct across chunks, because LazyColumn rejects
                        // duplicate keys.
                        if (visiblePalettes.isEmpty()) {
                            item {
                                PaletteEmptyState(
                                    onOpenRandomGenerator = onOpenRandomGenerator,
                                    onOpenImageGenerator = onOpenImageGenerator,
                                    onCreateClick = onCreateClick,
                                )
                            }
                        } else {
                            // Each row is keyed by the id of its first palette
                            items(
                                count = paletteChunks.size,
                                key = { index -> paletteChunks[index].first().id },
                            ) { index ->
                                PaletteChunkRow(
                                    chunk = paletteChunks[index],
                                    isExpanded = isExpanded,
                                    onEditClick = onEditClick,
                                    clipboard = clipboard,
                                    statusMessage = statusMessage,
                                    context = context,
                                    statusMessageKey = statusMessageKey,
                                    localError = localError,
                                    onExportPalette = onExportPalette,
                                    exportFormat = exportFormat,
                                    createDocumentLauncher = createDocumentLauncher,
                                    pendingDelete = pendingDelete,
                                    pendingExport = pendingExport,
                                )
                            }
                        }
                    }
                    // The footer is added in every branch, so it stays the last list item.
                    item { PaletteFooter() }
                }
                // The banner host comes after the LazyColumn inside the same Box, so it draws over
                // the list. A local error takes precedence over listError through the elvis
                // operator. The two counter values are passed alongside the messages they belong
                // to.
                PaletaTopBannerHost(
                    localError.value ?: listError,
                    statusMessage.value,
                    localErrorKey.value,
                    statusMessageKey.value,
                )
            }
        }
    }
}
