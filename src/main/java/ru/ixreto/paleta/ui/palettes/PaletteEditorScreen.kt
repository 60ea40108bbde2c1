/*
 * Shows the screen that edits a palette the view model already holds, or creates a new one from
 * randomly generated colours. PaletteEditorScreen keeps all editable values in MutableState
 * holders and passes them to PaletteEditorScreenContent, so the content and the helper functions
 * write to the same state the screen reads. In create mode the colours live as a list in
 * createColors. In edit mode they live as comma-joined text in colorsInput and are parsed again on
 * each change. updateColorAt, resizeCreateColors and the export callback's saveExportFile all
 * change these shared holders in place.
 */
package ru.ixreto.paleta.ui.palettes

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import ru.ixreto.paleta.R
import ru.ixreto.paleta.core.palette.ColorTools
import ru.ixreto.paleta.core.palette.HexColors
import ru.ixreto.paleta.core.palette.PaletteExportFormat
import ru.ixreto.paleta.core.palette.RandomPaletteGenerator
import ru.ixreto.paleta.domain.model.PaletteExportFile
import ru.ixreto.paleta.ui.components.PaletaGhostButton
import ru.ixreto.paleta.ui.components.PaletaGradientBackground
import ru.ixreto.paleta.ui.components.PaletaPrimaryButton

@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun PaletteEditorScreen(
    paletteId: Long?,
    paletteViewModel: PaletteViewModel,
    onBack: () -> Unit,
    isAuthenticated: Boolean
) {
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    val scope = rememberCoroutineScope()
    // existing is null when there is no id or the view model has no palette with that id. In
    // either case the screen runs in create mode.
    // Reading the state makes the screen recompose when the palettes arrive, so the id resolves.
    paletteViewModel.uiState.collectAsState().value
    val existing = paletteId?.let { paletteViewModel.paletteById(it) }
    val isCreateMode = existing == null

    // Keyed on existing?.id, so when the palette resolves after loading (the id goes from null to
    // a value), the name and colour fields reset to that palette instead of keeping their
    // create-mode values.
    val nameState = remember(existing?.id) { mutableStateOf(existing?.name.orEmpty()) }
    var name by nameState
    val colorsInputState = remember(existing?.id) { mutableStateOf(existing?.colors?.joinToString(",") ?: "") }
    var colorsInput by colorsInputState
    val createColorsState = remember(existing?.id) {
        // A random five-colour list is made only in create mode. In edit mode the colours come
        // from colorsInput, so this list stays empty.
        mutableStateOf(if (isCreateMode) RandomPaletteGenerator.generate(5) else emptyList())
    }
    var createColors by createColorsState
    // Each new error also increments localErrorKey, which changes even when the same message text
    // appears twice.
    val localErrorState = remember { mutableStateOf<String?>(null) }
    var localError by localErrorState
    val localErrorKeyState = remember { mutableStateOf(0) }
    var localErrorKey by localErrorKeyState
    val statusMessageState = remember { mutableStateOf<String?>(null) }
    var statusMessage by statusMessageState
    val statusMessageKeyState = remember { mutableStateOf(0) }
    var statusMessageKey by statusMessageKeyState
    val selectedColorIndexState = remember(existing?.id) { mutableStateOf(0) }
    var selectedColorIndex by selectedColorIndexState
    val selectedFormatState = remember { mutableStateOf(PaletteExportFormat.JSON) }
    val pendingExportState = remember { mutableStateOf<PaletteExportFile?>(null) }
    var pendingExport by pendingExportState
    val isBusyState = remember { mutableStateOf(false) }
    val showDeleteConfirmState = remember { mutableStateOf(false) }
    var showDeleteConfirm by showDeleteConfirmState

    // The callback only acts when pendingExport was set before the launcher ran; otherwise it
    // ignores the result. A null uri means the user cancelled the picker, so it reports that and
    // drops the pending payload.
    val exportLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.CreateDocument("*/*")
    ) { targetUri ->
        val export = pendingExport ?: return@rememberLauncherForActivityResult
        if (targetUri == null) {
            statusMessage = context.getString(R.string.export_canceled)
            statusMessageKey++
            pendingExport = null
            return@rememberLauncherForActivityResult
        }

        // The write runs in the composition's coroutine scope. saveExportFile receives the holders
        // themselves, so it can post status or error messages and clear pendingExport on its own.
        scope.launch {
            saveExportFile(
                context = context,
                outputUri = targetUri,
                payload = export,
                statusMessage = statusMessageState,
                statusMessageKey = statusMessageKeyState,
                localError = localErrorState,
                pendingExport = pendingExportState,
                localErrorKey = localErrorKeyState
            )
        }
    }

    // Errors the view model reports after this screen opens (saving, creating, deleting) show in
    // this screen's banner.
    LaunchedEffect(paletteViewModel) {
        // A StateFlow emits its current value first, so drop(1) skips an error that was already
        // present when the screen opened. distinctUntilChanged fires again only when the message
        // changes, and filterNotNull ignores the error being cleared.
        paletteViewModel.uiState.map { it.error }.distinctUntilChanged().drop(1).filterNotNull().collect { message ->
            localError = message
            localErrorKey++
        }
    }

    LaunchedEffect(Unit) {
        // Palettes are fetched only when none are loaded yet, so reopening the editor does not
        // reload a list that is already there.
        if (paletteViewModel.uiState.value.palettes.isEmpty()) {
            paletteViewModel.loadPalettes()
        }
    }

    val parsedColors = remember(colorsInput, createColors, isCreateMode) {
        // If HexColors.parse returns null for malformed text, parsedColors becomes empty instead
        // of failing.
        if (isCreateMode) createColors else HexColors.parse(colorsInput).orEmpty()
    }
    // For an empty list lastIndex is -1, so maxOf keeps the range at 0..0 and getOrNull below
    // gives null. With three colours and a stored index of 5, the index becomes 2.
    val safeSelectedColorIndex = selectedColorIndex.coerceIn(0, maxOf(0, parsedColors.lastIndex))
    val selectedColorHex = parsedColors.getOrNull(safeSelectedColorIndex)
    // Not keyed, so the harmony base keeps its last colour across recompositions. It starts at
    // #000000 when no colour is selected.
    val harmonyBaseHexState = remember { mutableStateOf(selectedColorHex ?: "#000000") }
    var harmonyBaseHex by harmonyBaseHexState
    // The base follows the selected colour only while one exists. When the list empties, the
    // previous base stays in place.
    LaunchedEffect(selectedColorHex) {
        if (selectedColorHex != null) {
            harmonyBaseHex = selectedColorHex
        }
    }
    val harmonyColorsState = remember { mutableStateOf(emptyList<String>()) }

    PaletaGradientBackground(modifier = Modifier.fillMaxSize()) {
        Scaffold(
            containerColor = Color.Transparent,
            topBar = {
                PaletteEditorTopBar(onBack = onBack)
            }
        ) { padding ->
            PaletteEditorScreenContent(
                existing = existing,
                isCreateMode = isCreateMode,
                nameState = nameState,
                parsedColors = parsedColors,
                createColorsState = createColorsState,
                selectedColorIndexState = selectedColorIndexState,
                colorsInputState = colorsInputState,
                selectedColorHex = selectedColorHex,
                context = context,
                safeSelectedColorIndex = safeSelectedColorIndex,
                clipboard = clipboard,
                localErrorState = localErrorState,
                localErrorKeyState = localErrorKeyState,
                statusMessageState = statusMessageState,
                statusMessageKeyState = statusMessageKeyState,
                harmonyBaseHexState = harmonyBaseHexState,
                harmonyColorsState = harmonyColorsState,
                paletteViewModel = paletteViewModel,
                createDocumentLauncher = exportLauncher,
                selectedFormatState = selectedFormatState,
                isBusyState = isBusyState,
                pendingExportState = pendingExportState,
                isAuthenticated = isAuthenticated,
                onBack = onBack,
                showDeleteConfirmState = showDeleteConfirmState
            )(padding)
        }
    }

    // Both conditions are needed, because deletion uses existing.id and create mode has no palette
    // to delete.
    if (showDeleteConfirm && existing != null) {
        AlertDialog(
            onDismissRequest = { showDeleteConfirm = false },
            title = { Text(stringResource(R.string.delete)) },
            text = { Text(stringResource(R.string.delete_palette_confirm_message, existing.name)) },
            confirmButton = {
                PaletaPrimaryButton(
                    text = stringResource(R.string.delete),
                    onClick = {
                        showDeleteConfirm = false
                        paletteViewModel.deletePalette(existing.id) {
                            // The deletion callback sets the status and then leaves the screen
                            // through onBack.
                            statusMessage = context.getString(R.string.palette_deleted)
                            onBack()
                        }
                    }
                )
            },
            dismissButton = {
                PaletaGhostButton(
                    stringResource(R.string.cancel),
                    onClick = { showDeleteConfirm = false }
                )
            }
        )
    }
}

/**
 * Replaces one colour. The raw hex is converted to a colour int and back through ColorTools, so
 * the stored value is in the normalized form. The result is written to whichever holder backs the
 * current mode.
 */
internal fun updateColorAt(
    parsedColors: List<String>,
    isCreateMode: Boolean,
    createColorsState: MutableState<List<String>>,
    colorsInputState: MutableState<String>,
    localErrorState: MutableState<String?>,
    index: Int,
    rawHex: String
) {
    var createColors by createColorsState
    var colorsInput by colorsInputState
    var localError by localErrorState
    // An out-of-range index or unparsable hex returns silently, leaving both the colours and any
    // existing error unchanged.
    if (index !in parsedColors.indices) return
    val colorInt = ColorTools.hexToColorInt(rawHex) ?: return
    val normalized = ColorTools.colorIntToHex(colorInt) ?: return

    val updated = parsedColors.toMutableList()
    updated[index] = normalized

    if (isCreateMode) {
        createColors = updated
    } else {
        colorsInput = updated.joinToString(",")
    }
    // A successful edit clears any error shown earlier.
    localError = null
}

// Only palettes being created can change their size; the count is kept between 3 and 15.
internal fun resizeCreateColors(
    isCreateMode: Boolean,
    createColorsState: MutableState<List<String>>,
    selectedColorIndexState: MutableState<Int>,
    targetCount: Int
) {
    var createColors by createColorsState
    var selectedColorIndex by selectedColorIndexState
    if (!isCreateMode) return
    // A request outside the allowed range is clamped. A target of 2 keeps the first three colours,
    // and a target of 20 becomes 15.
    val safeTarget = targetCount.coerceIn(3, 15)
    // Shrinking keeps the leading colours in order. Growing keeps every existing colour and
    // appends new ones after them.
    val updated = if (createColors.size >= safeTarget) {
        createColors.take(safeTarget)
    } else {
        buildList {
            addAll(createColors)
            val missing = safeTarget - this.size
            repeat(missing) {
                // Each missing colour is generated on its own, with black used if the generator
                // returns nothing.
                add(RandomPaletteGenerator.generate(1).firstOrNull() ?: "#000000")
            }
        }
    }
    createColors = updated
    // This reads createColors after the assignment, so it uses the new size. Shrinking from 8
    // colours to 3 with index 6 selected moves the selection to 2.
    selectedColorIndex = selectedColorIndex.coerceIn(0, maxOf(0, createColors.lastIndex))
}
