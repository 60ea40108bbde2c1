/*
 * Bundles everything the palette list screen needs and renders it as a Scaffold. The top bar opens
 * settings, and the body is the palette list content. Content forwards every captured value
 * unchanged to PaletteListContent. The MutableState holders are passed by reference, so writes
 * made by the list, such as query, filters, status messages, errors and pending delete or export,
 * are seen by whoever created this object.
 */
package ru.ixreto.paleta.ui.palettes

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.unit.Dp
import ru.ixreto.paleta.core.palette.PaletteExportFormat
import ru.ixreto.paleta.domain.model.Palette
import ru.ixreto.paleta.domain.model.PaletteExportFile

/**
 * The MutableState fields let child composables both read and update screen state owned by the
 * caller. The plain values are read once per instance, so a new instance is needed for them to
 * change. The onExportPalette lambda takes a palette, a String and two callbacks: one receives the
 * built PaletteExportFile, and one receives a String.
 */
internal class PaletteListScaffoldContent(
    private val onOpenSettings: () -> Unit,
    private val state: PaletteUiState,
    private val isMediumOrExpanded: Boolean,
    private val contentMaxWidth: Dp,
    private val onOpenRandomGenerator: () -> Unit,
    private val onOpenImageGenerator: () -> Unit,
    private val onCreateClick: () -> Unit,
    private val isAuthenticated: Boolean,
    private val queryState: MutableState<String>,
    private val colorCountFilterState: MutableState<Int?>,
    private val sortModeState: MutableState<String>,
    private val selectedFormatState: MutableState<String>,
    private val visiblePalettes: List<Palette>,
    private val paletteChunks: List<List<Palette>>,
    private val onEditClick: (Long) -> Unit,
    private val clipboard: ClipboardManager,
    private val statusMessageState: MutableState<String?>,
    private val context: Context,
    private val statusMessageKeyState: MutableState<Int>,
    private val localErrorState: MutableState<String?>,
    private val onExportPalette: (
        Palette,
        String,
        (PaletteExportFile) -> Unit,
        (String) -> Unit
    ) -> Unit,
    private val exportFormat: PaletteExportFormat,
    private val createDocumentLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val isExpanded: Boolean,
    private val listError: String?,
    private val pendingDeleteState: MutableState<Palette?>,
    private val pendingExportState: MutableState<PaletteExportFile?>,
    private val localErrorKeyState: MutableState<Int>
) {

    // Calling Content runs composition, so it must be invoked from another composable.
    @Composable
    fun BoxScope.Content() {
        // The transparent container lets whatever sits behind the Scaffold in the enclosing Box
        // show through. PaletteListContent returns something that is immediately invoked with the
        // Scaffold's padding, so the list is laid out inside the insets left by the top bar.
        Scaffold(
            topBar = { PaletteListTopBarContent(onOpenSettings = onOpenSettings) },
            containerColor = Color.Transparent
        ) { padding ->
            PaletteListContent(
                state = state,
                isMediumOrExpanded = isMediumOrExpanded,
                contentMaxWidth = contentMaxWidth,
                onOpenRandomGenerator = onOpenRandomGenerator,
                onOpenImageGenerator = onOpenImageGenerator,
                onCreateClick = onCreateClick,
                isAuthenticated = isAuthenticated,
                query = queryState,
                colorCountFilter = colorCountFilterState,
                sortMode = sortModeState,
                selectedFormat = selectedFormatState,
                visiblePalettes = visiblePalettes,
                paletteChunks = paletteChunks,
                onEditClick = onEditClick,
                clipboard = clipboard,
                statusMessage = statusMessageState,
                context = context,
                statusMessageKey = statusMessageKeyState,
                localError = localErrorState,
                onExportPalette = onExportPalette,
                exportFormat = exportFormat,
                createDocumentLauncher = createDocumentLauncher,
                isExpanded = isExpanded,
                listError = listError,
                pendingDelete = pendingDeleteState,
                pendingExport = pendingExportState,
                localErrorKey = localErrorKeyState
            )(padding)
        }
    }
}
