/*
 * Writes one palette export payload to a destination Uri and reports the outcome only through the
 * Compose state holders it is given. Success sets a formatted status message, and failure sets an
 * error text. Both paths clear the pending export.
 */
package ru.ixreto.paleta.ui.palettes

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import ru.ixreto.paleta.R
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

    suspend fun run() {
        writeExportFile(
            context,
            outputUri,
            payload
        ).onSuccess {
            statusMessageState.value = context.getString(R.string.file_saved, payload.fileName)
            // Incrementing the key changes state even when the message text equals the previous
            // one, so repeated saves still register.
            statusMessageKeyState.value += 1
            localErrorState.value = null
            pendingExportState.value = null
        }
        .onFailure { error ->
            localErrorState.value = error.message ?: context.getString(R.string.export_error_generic)
            localErrorKeyState.value += 1
            // Cleared on both outcomes so a finished attempt no longer counts as pending.
            pendingExportState.value = null
        }
    }
}
