package ru.ixreto.paleta.ui.palettes

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import ru.ixreto.paleta.domain.model.PaletteExportFile

private class ExportFileSaveTask(
    private val context: Context,
    private val outputUri: Uri,
    private val payload: PaletteExportFile,
    private val statusMessageState: MutableState<String?>,
    private val statusMessageKeyState: MutableState<Int>,
    private val localErrorState: MutableState<String?>,
    private val pendingExportState: MutableState<PaletteExportFile?>,
    private val localErrorKeyState: MutableState<Int>
) {

    /**
     * Both outcomes clear pendingExportState, so the pending export is dropped whether the write
     * succeeds or fails.
     */
    suspend fun run() {
        saveExportFile(
            context,
            outputUri,
            payload,
            statusMessageState,
            statusMessageKeyState,
            localErrorState,
            pendingExportState,
            localErrorKeyState
        )
    }
}
