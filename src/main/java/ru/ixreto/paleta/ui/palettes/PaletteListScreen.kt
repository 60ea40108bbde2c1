/*
 * Composes the palette list. It derives the visible palettes from the view model state and the
 * saved search, count and sort choices, splits them into rows of one or two by window width, and
 * hands everything to PaletteListScaffoldContent. It owns the status and error banners and copies
 * the view model's error and info messages into them. It also owns the pending export and pending
 * delete holders that the cards fill in: the create-document launcher finishes an export from
 * pendingExport, and the confirmation dialog finishes a delete from pendingDelete. The filter and
 * sort rule itself is defined here too.
 */
package ru.ixreto.paleta.ui.palettes

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import ru.ixreto.paleta.R
import ru.ixreto.paleta.core.palette.PaletteExportFormat
import ru.ixreto.paleta.domain.model.Palette
import ru.ixreto.paleta.domain.model.PaletteExportFile
import ru.ixreto.paleta.ui.components.PaletaGhostButton
import ru.ixreto.paleta.ui.components.PaletaGradientBackground
import ru.ixreto.paleta.ui.components.PaletaPrimaryButton
import ru.ixreto.paleta.ui.utils.LocalWindowWidthSizeClass

/**
 * The palette list: holds the search, filter, sort and export-format choices and the screen's
 * banners, and shows PaletteListScaffoldContent over the gradient background.
 */
@Composable
fun PaletteListScreen(
    state: PaletteUiState,
    onRefresh: () -> Unit,
    onCreate: () -> Unit,
    onGenerateRandom: () -> Unit,
    onGenerateImage: () -> Unit,
    onEdit: (Long) -> Unit,
    onDelete: (Long) -> Unit,
    onSettings: () -> Unit,
    isLoggedIn: Boolean,
    onExport: (Palette, String, (PaletteExportFile) -> Unit, (String) -> Unit) -> Unit,
    onInfoShown: () -> Unit = {},
) {
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    val scope = rememberCoroutineScope()
    val widthSizeClass = LocalWindowWidthSizeClass.current
    // Expanded widths get taller colour strips, and Medium or Expanded widths put two cards per
    // row.
    val isExpanded = widthSizeClass == WindowWidthSizeClass.Expanded
    val isMediumOrExpanded = isExpanded || widthSizeClass == WindowWidthSizeClass.Medium

    // These four choices use rememberSaveable, so they survive recreation. Sort and format are
    // kept as enum names, plain strings that can be saved, and are turned back with valueOf
    // wherever they are read.
    val queryState = rememberSaveable { mutableStateOf("") }
    val colorCountFilterState = rememberSaveable { mutableStateOf<Int?>(null) }
    val sortModeState = rememberSaveable { mutableStateOf(PaletteSortMode.NEWEST.name) }
    val selectedFormatState = rememberSaveable { mutableStateOf(PaletteExportFormat.JSON.name) }
    // Banners and pending actions use plain remember, so they start empty after recreation.
    val statusMessageState = remember { mutableStateOf<String?>(null) }
    val statusMessageKeyState = remember { mutableStateOf(0) }
    val localErrorState = remember { mutableStateOf<String?>(null) }
    val localErrorKeyState = remember { mutableStateOf(0) }
    val pendingDeleteState = remember { mutableStateOf<Palette?>(null) }
    val pendingExportState = remember { mutableStateOf<PaletteExportFile?>(null) }

    // Recomputed on every recomposition from the full list, so a new view model state or a changed
    // filter shows at once.
    val visiblePalettes = filterAndSortPalettes(
        state.palettes,
        queryState.value,
        colorCountFilterState.value,
        PaletteSortMode.valueOf(sortModeState.value),
    )
    // Rows hold two palettes on Medium or Expanded widths, so five palettes become chunks of 2, 2
    // and 1.
    val paletteChunks = visiblePalettes.chunked(if (isMediumOrExpanded) 2 else 1)

    val createDocumentLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.CreateDocument("*/*")
    ) { targetUri ->
        val export = pendingExportState.value ?: return@rememberLauncherForActivityResult
        // Cancelling the picker reports the cancellation and drops the pending file.
        if (targetUri == null) {
            statusMessageState.value = context.getString(R.string.export_canceled)
            statusMessageKeyState.value += 1
            pendingExportState.value = null
        } else {
            // Writing runs in the screen's coroutine scope; saveExportFile gets the banner states
            // and pendingExport so it can report the outcome.
            scope.launch {
                saveExportFile(
                    context,
                    targetUri,
                    export,
                    statusMessageState,
                    statusMessageKeyState,
                    localErrorState,
                    pendingExportState,
                    localErrorKeyState,
                )
            }
        }
    }

    // Runs on first composition and again on each change, loading only while the value is true.
    LaunchedEffect(isLoggedIn) { if (isLoggedIn) onRefresh() }
    // The view model's errors and statuses go through this screen's banner states.
    LaunchedEffect(state.error) {
        // Keyed on the error text, so it runs again only when the text changes; a null error
        // leaves the banner as it is.
        if (state.error != null) {
            localErrorState.value = state.error
            localErrorKeyState.value += 1
        }
    }
    LaunchedEffect(state.infoMessage) {
        if (state.infoMessage != null) {
            statusMessageState.value = state.infoMessage
            statusMessageKeyState.value += 1
            // onInfoShown lets the caller clear the message; with the default no-op, the message
            // stays in the state.
            onInfoShown()
        }
    }

    PaletaGradientBackground(modifier = Modifier.fillMaxSize()) {
        // Builds the content holder and calls its Content. The list is capped at 960 dp wide, and
        // the saved format name is turned back into a PaletteExportFormat here.
        PaletteListScaffoldContent(
            onOpenSettings = onSettings,
            state = state,
            isMediumOrExpanded = isMediumOrExpanded,
            contentMaxWidth = 960.dp,
            onOpenRandomGenerator = onGenerateRandom,
            onOpenImageGenerator = onGenerateImage,
            onCreateClick = onCreate,
            isAuthenticated = isLoggedIn,
            queryState = queryState,
            colorCountFilterState = colorCountFilterState,
            sortModeState = sortModeState,
            selectedFormatState = selectedFormatState,
            visiblePalettes = visiblePalettes,
            paletteChunks = paletteChunks,
            onEditClick = onEdit,
            clipboard = clipboard,
            statusMessageState = statusMessageState,
            context = context,
            statusMessageKeyState = statusMessageKeyState,
            localErrorState = localErrorState,
            onExportPalette = onExport,
            exportFormat = PaletteExportFormat.valueOf(selectedFormatState.value),
            createDocumentLauncher = createDocumentLauncher,
            isExpanded = isExpanded,
            listError = localErrorState.value,
            pendingDeleteState = pendingDeleteState,
            pendingExportState = pendingExportState,
            localErrorKeyState = localErrorKeyState,
        ).run { Content() }
    }

    // The dialog shows while a palette is marked. Confirming clears the mark and then calls
    // onDelete with the palette's id; dismissing or cancelling only clears the mark.
    val paletteToDelete = pendingDeleteState.value
    if (paletteToDelete != null) {
        AlertDialog(
            onDismissRequest = { pendingDeleteState.value = null },
            title = { Text(stringResource(R.string.delete_palette_confirm_title)) },
            text = { Text(stringResource(R.string.delete_palette_confirm_message, paletteToDelete.name)) },
            confirmButton = {
                PaletaPrimaryButton(
                    text = stringResource(R.string.delete),
                    onClick = {
                        pendingDeleteState.value = null
                        onDelete(paletteToDelete.id)
                    },
                )
            },
            dismissButton = {
                PaletaGhostButton(
                    text = stringResource(R.string.cancel),
                    onClick = { pendingDeleteState.value = null },
                )
            },
        )
    }
}

/**
 * The list rule: names containing [query] (ignoring case), exactly [colorCount] colours unless it
 * is null, in the order of [sortMode]. createdAt is ISO-8601, so its text sorts by time.
 */
internal fun filterAndSortPalettes(
    palettes: List<Palette>,
    query: String,
    colorCount: Int?,
    sortMode: PaletteSortMode,
): List<Palette> {
    // The query is trimmed, and an empty query matches every name because contains("") is true; "
    // sun " matches Sunset. Without a count filter, only the name test applies.
    val filtered = palettes.filter { palette ->
        palette.name.contains(query.trim(), ignoreCase = true) &&
            (colorCount == null || palette.colors.size == colorCount)
    }
    return when (sortMode) {
        PaletteSortMode.NEWEST -> filtered.sortedByDescending { it.createdAt }
        PaletteSortMode.OLDEST -> filtered.sortedBy { it.createdAt }
        // Names are compared in lower case, so apple sorts before Banana; sortedBy keeps ties in
        // their input order.
        PaletteSortMode.NAME_ASC -> filtered.sortedBy { it.name.lowercase() }
        PaletteSortMode.NAME_DESC -> filtered.sortedByDescending { it.name.lowercase() }
        // Palettes with equal colour counts keep their filtered order.
        PaletteSortMode.COLORS_ASC -> filtered.sortedBy { it.colors.size }
        PaletteSortMode.COLORS_DESC -> filtered.sortedByDescending { it.colors.size }
    }
}
