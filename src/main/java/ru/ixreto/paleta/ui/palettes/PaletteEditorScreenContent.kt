/*
 * Builds the palette editor screen as a scrolling column of three cards (editing, export, save)
 * with a message banner host layered over it. The class receives every piece of screen state as
 * MutableState objects created elsewhere and hands the same instances to each section, so a value
 * written by one section, such as the name or a local error, is seen by the other sections and by
 * the banner on the next recomposition. The top-level helpers below are thin writers and readers
 * for those states. Callers bump a key counter alongside each message, as saveExportFile does.
 */
package ru.ixreto.paleta.ui.palettes

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.unit.dp
import ru.ixreto.paleta.core.palette.PaletteExportFormat
import ru.ixreto.paleta.domain.model.Palette
import ru.ixreto.paleta.domain.model.PaletteExportFile
import ru.ixreto.paleta.ui.components.PaletaCard
import ru.ixreto.paleta.ui.components.PaletaTopBannerHost

/**
 * Holds no state of its own: each constructor value is read or forwarded during composition, and
 * the MutableState parameters are the shared channels between sections.
 */
internal class PaletteEditorScreenContent(
    private val existing: Palette?,
    private val isCreateMode: Boolean,
    private val nameState: MutableState<String>,
    private val parsedColors: List<String>,
    private val createColorsState: MutableState<List<String>>,
    private val selectedColorIndexState: MutableState<Int>,
    private val colorsInputState: MutableState<String>,
    private val selectedColorHex: String?,
    private val context: Context,
    private val safeSelectedColorIndex: Int,
    private val clipboard: ClipboardManager,
    private val localErrorState: MutableState<String?>,
    private val localErrorKeyState: MutableState<Int>,
    private val statusMessageState: MutableState<String?>,
    private val statusMessageKeyState: MutableState<Int>,
    private val harmonyBaseHexState: MutableState<String>,
    private val harmonyColorsState: MutableState<List<String>>,
    private val paletteViewModel: PaletteViewModel,
    private val createDocumentLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val selectedFormatState: MutableState<PaletteExportFormat>,
    private val isBusyState: MutableState<Boolean>,
    private val pendingExportState: MutableState<PaletteExportFile?>,
    private val isAuthenticated: Boolean,
    private val onBack: () -> Unit,
    private val showDeleteConfirmState: MutableState<Boolean>
) {
    /**
     * Declared as operator invoke so an instance is called like a composable, for example
     * content(paddingValues), with the padding usually coming from a surrounding scaffold.
     */
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        // A Box draws later children on top of earlier ones, so the banner host declared after the
        // column floats above the cards instead of scrolling with them.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
        ) {
            // Padding is applied after verticalScroll, so the 16dp and 8dp insets sit inside the
            // scrolling content and move with it rather than framing a fixed viewport.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                PaletaCard(modifier = Modifier.fillMaxWidth()) {
                    // Both parsedColors and createColorsState are passed, as are
                    // safeSelectedColorIndex and selectedColorIndexState; the section picks which
                    // one to use.
                    PaletteEditorCardContent(
                        existing = existing,
                        isCreateMode = isCreateMode,
                        name = nameState,
                        parsedColors = parsedColors,
                        createColors = createColorsState,
                        selectedColorIndex = selectedColorIndexState,
                        colorsInput = colorsInputState,
                        selectedColorHex = selectedColorHex,
                        context = context,
                        safeSelectedColorIndex = safeSelectedColorIndex,
                        clipboard = clipboard,
                        localError = localErrorState,
                        localErrorKey = localErrorKeyState,
                        statusMessage = statusMessageState,
                        statusMessageKey = statusMessageKeyState,
                        harmonyBaseHex = harmonyBaseHexState,
                        harmonyColors = harmonyColorsState
                    )
                }
                PaletaCard(modifier = Modifier.fillMaxWidth()) {
                    // The export section writes to the same localError and localErrorKey states as
                    // the editor card, so export failures surface in the one shared banner.
                    PaletteExportSection(
                        parsedColors = parsedColors,
                        context = context,
                        paletteViewModel = paletteViewModel,
                        name = nameState,
                        createDocumentLauncher = createDocumentLauncher,
                        selectedFormat = selectedFormatState,
                        isBusy = isBusyState,
                        localError = localErrorState,
                        localErrorKey = localErrorKeyState,
                        pendingExport = pendingExportState
                    )
                }
                PaletaCard(modifier = Modifier.fillMaxWidth()) {
                    // SaveSectionContent is constructed here and then invoked with the receiver
                    // scope of the card's content lambda, the same object-then-call pattern this
                    // class uses.
                    SaveSectionContent(
                        isCreateMode = isCreateMode,
                        isAuthenticated = isAuthenticated,
                        context = context,
                        parsedColors = parsedColors,
                        paletteViewModel = paletteViewModel,
                        name = nameState,
                        onBack = onBack,
                        colorsInput = colorsInputState,
                        existing = existing,
                        localError = localErrorState,
                        localErrorKey = localErrorKeyState,
                        showDeleteConfirm = showDeleteConfirmState
                    )(this)
                }
            }
            // The state values are read during this composition, so any write to the message or
            // key states from a section recomposes the banner with the new values.
            PaletaTopBannerHost(
                errorMessage = localErrorState.value,
                infoMessage = statusMessageState.value,
                errorKey = localErrorKeyState.value,
                infoKey = statusMessageKeyState.value
            )
        }
    }
}

internal fun setLocalError(localError: MutableState<String?>, value: String?) {
    localError.value = value
}

/**
 * The key is stored apart from the message text, so a caller can raise the key while the text
 * stays the same, for example showing one error twice in a row.
 */
internal fun setLocalErrorKey(localErrorKey: MutableState<Int>, value: Int) {
    localErrorKey.value = value
}

internal fun localErrorKeyValue(localErrorKey: MutableState<Int>) = localErrorKey.value

internal fun setStatusMessage(statusMessage: MutableState<String?>, value: String?) {
    statusMessage.value = value
}

internal fun setStatusMessageKey(statusMessageKey: MutableState<Int>, value: Int) {
    statusMessageKey.value = value
}

internal fun statusMessageKeyValue(statusMessageKey: MutableState<Int>) = statusMessageKey.value

/**
 * Passing null clears the pending export, which saveExportFile does after both success and
 * failure.
 */
internal fun setPendingExport(
    pendingExport: MutableState<PaletteExportFile?>,
    value: PaletteExportFile?
) {
    pendingExport.value = value
}
